/*
 * Loads a video from the launching intent's path extra, shows one thumbnail per second in a
 * horizontal strip, and lets the user pick an audio track, see its waveform, and trim either the
 * video or the audio with a two-thumb slider dialog. Each trim writes a new file that replaces
 * vidFile or audioFile, and then the thumbnail strip (MyTask) or the waveform (MyTask1) is rebuilt
 * from it. The trim bounds are kept in whole seconds in the shared fields vid_min/vid_max and
 * aud_min/aud_max, which the dialogs set and then reset to zero. SaveNow ends the activity with
 * the video path, an audio path and the mute flag as its result.
 */
package com.jalrinix.video.editor.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.adapters.FrameAdp;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;
import com.jalrinix.video.editor.other.MultiSlider;
import com.jalrinix.video.editor.other.PlayerListner;
import com.jalrinix.video.editor.other.PlayerVisualizerView;
import com.jalrinix.video.editor.picer_lib.activity.PlayerActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.AudioFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The three ItemClickListner callbacks have empty bodies, so tapping a thumbnail has no effect
 * here.
 */
public class VideoFrameEditor extends AppCompatActivity implements ItemClickListner {

	/**
	 * MyTask replaces this list with a new object on each run, so addAdp must build a new adapter
	 * over it afterwards.
	 */
	private List<Bitmap> frames=new ArrayList<Bitmap>();      
	private RecyclerView lv1;
	private String videoPath="";
	/**
	 * Stays empty until the audio picker returns a path; ResetNow starts the waveform task only
	 * when it is non-empty.
	 */
	private String audioPath="";
	private FrameAdp frameAdp=null;
	private PlayerVisualizerView visualizer;
	private File  vidFile=null;
	private File  audioFile=null;
	/**
	 * One dialog is shared by the video and audio trim editors; each editor dismisses any dialog
	 * still showing before it builds its own.
	 */
	private Dialog rdialog=null;
	/**
	 * Trim bounds in whole seconds, written by the slider listeners and set back to 0 after each
	 * done click and by ResetNow.
	 */
	private long aud_min=0;
	private long aud_max=0;
	private long vid_min=0;
	private long vid_max=0;
	private CheckBox remove_audio=null;
	private ProgressDialog pd;
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_screen_lib);
		pd=Const.getLoader(this,getString(R.string.loading));

		// getExtras() returns null when the intent has no extras, so the launching intent must
		// carry Const.path or this line throws.
		videoPath=getIntent().getExtras().getString(Const.path);
		// ResetNow must run before MyTask because it sets vidFile, which the task reads; initUI
		// must run before the task finishes because onPostExecute uses lv1.
		ResetNow(null);
		initUI();
		new MyTask().execute();
	}

	public void PlayNow(View v)
	{
		try
		{
			if(vidFile!=null&&vidFile.exists())
			{
				SCPLFile f=new SCPLFile();
				f.setFilePath(vidFile.getAbsolutePath());
				f.setAudioPath(audioFile==null?"":audioFile.getAbsolutePath());

				// Playback starts at position 0 and uses the remove_audio checkbox as the mute
				// flag; both listener callbacks are empty.
				Const.loadVideo(VideoFrameEditor.this, f, 0, remove_audio.isChecked(),"").setPlayerListner(new PlayerListner() {
					@Override
					public void seekUpdate() {

					}

					@Override
					public void stateUpdate(int state, boolean isPlaying) {

					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void BackNow(View v)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	public void ResetNow(View v)
	{
		try
		{
			// Rebuilds vidFile from the original path, so any trimmed copy previously held in
			// vidFile is dropped.
			vidFile=new File(videoPath);
			
			if(audioPath.length()>0)
			{
				audioFile=new File(audioPath);
				try {
					new MyTask1().execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			aud_min=0;aud_max=0;vid_min=0;vid_max=0;
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	public void SaveNow(View v)
	{
		try 
		{
			if(vidFile!=null&&vidFile.exists())
			{
				Intent intent=new Intent();
				
				if(audioFile!=null&&audioFile.exists())
				{
					MediaPlayer maud=MediaPlayer.create(getBaseContext(), Uri.fromFile(audioFile));
					MediaPlayer mvid=MediaPlayer.create(getBaseContext(), Uri.fromFile(vidFile));

					// Integer division truncates to whole seconds, e.g. 10,900 ms becomes 10, so a
					// 10.9 s video and a 10.2 s audio count as equal and the audio is not cut.
					long aud_dur=maud.getDuration()/1000;
					long vid_dur=mvid.getDuration()/1000;
					maud.release();
					mvid.release();
					
					if(aud_dur!=vid_dur)
					{
						// Example: a 12 s video with 30 s of audio cuts the audio to 0..12 into a
						// new file; audio shorter than the video shows a toast and returns without
						// setting a result.
						if(vid_dur<aud_dur)
						{
							// cut the audio down to the video's length
							String name=audioFile.getAbsolutePath();
							// Takes the text between the last '/' and the last '.', e.g.
							// /music/song.mp3 gives song; a path with no dot after its last slash
							// makes substring throw, and the outer catch then ends the save.
							name=name.trim().substring(name.lastIndexOf("/")+1, name.lastIndexOf("."));
						
							// The output name is the base name, then Const.getUtcTime(), then the
							// original extension, placed in the DnTask.getMyDir(Const.videoPath)
							// folder.
							File out=new File(DnTask.getMyDir(Const.videoPath),name+Const.getUtcTime()+audioFile.getAbsolutePath().substring(audioFile.getAbsolutePath().lastIndexOf(".")));
						    
							aud_min=0;
							aud_max=vid_dur;
							System.out.println("dfcvv---------"+aud_min+"-------"+aud_max);
							Const.cutFile(audioFile, out, aud_min, aud_max);
							audioFile=out;
							mvid=MediaPlayer.create(getBaseContext(), Uri.fromFile(out));
							System.out.println("dfcvv--ee---"+vid_dur+"----"+(mvid.getDuration()/1000));
							mvid.release();
						    
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Audio duration should not be less then video", Toast.LENGTH_LONG).show();
						    return;
						}
		         }
					
					// The conversion to .aac runs on every save that has audio, whether or not the
					// audio was cut.
					audioFile=Const.ConvertFile(audioFile.getAbsolutePath(), ".aac");
				
					intent.putExtra("audio", audioFile.getAbsolutePath());
				}
				else
				{

					intent.putExtra("audio", "");
				}

				// The caller reads the extras under the keys "audio", "video" and Const.mute;
				// "audio" is empty when no audio file exists.
				intent.putExtra(Const.mute,remove_audio.isChecked());
				intent.putExtra("video", vidFile.getAbsolutePath());
				
				setResult(RESULT_OK,intent);
				finish();
			}
			else
			{
				// With no video file the activity finishes with RESULT_CANCELED and no extras.
				Intent intent=new Intent();
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void addAdp()
	{
		try 
		{

			System.out.println("frames----------"+frames.size());
			frameAdp=new FrameAdp(this,frames);
			// Horizontal, non-reversed layout, so the thumbnails run left to right in time order.
			LinearLayoutManager manager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
			lv1.setLayoutManager(manager);
			lv1.setItemAnimator(new DefaultItemAnimator());
			lv1.setNestedScrollingEnabled(false);
			lv1.setAdapter(frameAdp);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemClick(int p) 
	{
		
	}

	@Override
	public void onItemClick1(int p) 
	{
		
	}

	@Override
	public void onItemClick2(int p)
	{
		
	}
	
	/**
	 * Raw AsyncTask whose result is the string "1" on success and "0" when the video is missing or
	 * any Exception or Error is thrown.
	 */
	class MyTask extends AsyncTask
	{
	    protected void onPreExecute() 
	    {
	    	super.onPreExecute();
	    	findViewById(R.id.pb1).setVisibility(View.VISIBLE);
		}
	     
	    protected Object doInBackground(Object... path) 
	   {
	    	try
	    	{
	    		if(vidFile!=null&&vidFile.exists())
	    		{
	    			// grab one frame per second of video
	    			frames=new ArrayList<Bitmap>();
					MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
				    mRetriever.setDataSource(vidFile.getAbsolutePath());
				    MediaPlayer mp=MediaPlayer.create(getBaseContext(), Uri.fromFile(vidFile));
				    int dur=mp.getDuration();
				    mp.release();
				    // getFrameAtTime takes microseconds, so the loop starts at 1 s and steps 1 s
				    // until it reaches the duration. Example: 4,500 ms gives frames at 1, 2, 3 and
				    // 4 s; a clip shorter than 1 s gives no frames but still returns "1". The
				    // 1000L keeps dur*1000 in long arithmetic.
				    for(long d=(1000*1000);d<(dur*1000L);d+=(1000*1000))
				    {
				    	// OPTION_CLOSEST_SYNC takes the nearest sync frame, so a thumbnail may
				    	// come from a little before or after the requested second.
				    	Bitmap bmp = mRetriever.getFrameAtTime(d,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
						frames.add(bmp);	
				    }
				    mRetriever.release();
				    
				    return "1";

		        }
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	catch(Error e)
	    	{
	    		e.printStackTrace();
	    	}
	    	
	    	return "0";

	        
	    }
	 
	    protected void onPostExecute(Object msg) 
	    {
	        super.onPostExecute(msg);
	        findViewById(R.id.pb1).setVisibility(View.GONE);

	    	// Any result other than "1" shows the file-not-found toast and closes the activity.
	    	if(msg.toString().equals("1")) 
			{
				addAdp();
			} 
			else 
			{
				Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
				finish();
			}
	    }
	 
	} 
	public void EditVid(View v)
	{
		try
		{
			if(vidFile!=null&&vidFile.exists())
			{
				if(rdialog!=null&&rdialog.isShowing())
				{
					rdialog.dismiss();
					rdialog=null;
				}
				
				rdialog=Const.getDialog(this,R.layout.dual_seek_view_lib);
				rdialog.setCancelable(false);
				MultiSlider slider=rdialog.findViewById(R.id.sk1);
				
				final TextView t1=rdialog.findViewById(R.id.t1);
			
			
				final TextView t2=rdialog.findViewById(R.id.t2);
				
				final TextView t3=rdialog.findViewById(R.id.t3);
				
				TextView t0=rdialog.findViewById(R.id.t0);
				
				ImageView done=rdialog.findViewById(R.id.done);
				
				ImageView close_bt=rdialog.findViewById(R.id.close_bt);
				
				close_bt.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						rdialog.dismiss();
					}
				});
				
				done.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v)
					{
						
						if(vidFile!=null&&vidFile.exists())
						{
							MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
							mRetriever.setDataSource(vidFile.getAbsolutePath());
							
							MediaPlayer mt=MediaPlayer.create(getBaseContext(), Uri.fromFile(vidFile));
							
							// A trim runs only when the chosen span differs from the full length
							// in whole seconds and is more than 1 s. Example: a 20 s video with
							// thumbs at 3 and 9 gives 6, which is not 20 and is above 1, so 3..9
							// is cut.
							if((vid_max-vid_min)!=(mt.getDuration()/1000)&&(vid_max-vid_min)>1)
							{
								String name=vidFile.getAbsolutePath();
								name=name.trim().substring(name.lastIndexOf("/")+1, name.lastIndexOf("."));
								File out=new File(DnTask.getMyDir(Const.videoPath),name+Const.getUtcTime()+vidFile.getAbsolutePath().trim().substring(vidFile.getAbsolutePath().lastIndexOf(".")));
							    
								 // startTrim is given milliseconds, so the second bounds are
								 // multiplied by 1000, e.g. 3 and 9 become 3000 and 9000.
								 boolean iscut=Const.startTrim(vidFile,out, vid_min*1000, vid_max*1000);
							    
								if(out.exists()&&iscut)
								{
									vidFile=out;
									// Rebuilds the thumbnail strip from the trimmed file only when
									// startTrim reports success and the output exists.
									new MyTask().execute();
								}
							}
						
						}
						
						// The bounds are cleared after every done click, whether or not a trim
						// happened, so the next dialog starts at 0.
						vid_max=0;
						vid_min=0;
						
						rdialog.dismiss();
					}
				});
				
				t0.setText(getString(R.string.cut_video));
				
				MediaPlayer mt=MediaPlayer.create(getBaseContext(), Uri.fromFile(vidFile));
				t1.setText("0");
				t2.setText(""+(mt.getDuration()/1000));
			
				// The end thumb starts at the full duration, while the start thumb keeps vid_min,
				// which is 0 after a reset.
				vid_max=(mt.getDuration()/1000);
				slider.setmScaleMax((int)vid_max);
				slider.setmScaleMin(0);
				
				t1.setText(vid_min+" Sec.");
				t2.setText(vid_max+" Sec.");
				t3.setText("Duration: "+(vid_max-vid_min)+" Sec.");
				
				slider.getThumb(0).setValue((int)(vid_min));
				slider.getThumb(1).setValue((int)(vid_max));
				
				slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener()
				{
					public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
						
						// Thumb 0 sets the start bound and thumb 1 the end bound; the duration
						// label shows their difference.
						if(thumbIndex==0)
						{
							vid_min=value;
							t1.setText(vid_min+" Sec.");
							 
						}
						else
						{
							vid_max=value;
							t2.setText(vid_max+" Sec.");
						}
						t3.setText("Duration: "+(vid_max-vid_min)+" Sec.");
					}
				});
				
				rdialog.show();
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void EditAud(View v)
	{
		try
		{
			if(audioFile!=null&&audioFile.exists())
			{
				if(rdialog!=null&&rdialog.isShowing())
				{
					rdialog.dismiss();
					rdialog=null;
				}
				
				rdialog=Const.getDialog(this,R.layout.dual_seek_view_lib);
				rdialog.setCancelable(false);
				MultiSlider slider=rdialog.findViewById(R.id.sk1);
				
				final TextView t1=rdialog.findViewById(R.id.t1);
			
			
				final TextView t2=rdialog.findViewById(R.id.t2);
				
				final TextView t3=rdialog.findViewById(R.id.t3);
				
				TextView t0=rdialog.findViewById(R.id.t0);
				
				ImageView done=rdialog.findViewById(R.id.done);
				
				ImageView close_bt=rdialog.findViewById(R.id.close_bt);
				
				close_bt.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						rdialog.dismiss();
					}
				});
				
				done.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v)
					{
						
						if(audioFile!=null&&audioFile.exists())
						{
							MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
							mRetriever.setDataSource(audioFile.getAbsolutePath());
							
							MediaPlayer mt=MediaPlayer.create(getBaseContext(), Uri.fromFile(audioFile));

							
							// Same span rule as the video editor; here Const.cutFile is passed the
							// bounds in seconds, not milliseconds.
							if((aud_max-aud_min)!=(mt.getDuration()/1000)&&(aud_max-aud_min)>1)
							{
								String name=audioFile.getAbsolutePath();
								name=name.trim().substring(name.lastIndexOf("/")+1, name.lastIndexOf("."));
								File out=new File(DnTask.getMyDir(Const.videoPath),name+Const.getUtcTime()+audioFile.getAbsolutePath().trim().substring(audioFile.getAbsolutePath().lastIndexOf(".")));

							    // widen the cut range by 2 seconds where there is room
							    if((mt.getDuration()/1000)-aud_max>2)
							    {aud_max+=2;}
							    else if(aud_min>2)
							    {aud_min-=2;} 

							    // Worked case for the widening step: with 60 s of audio and a
							    // range of 10..20, 60-20=40 is above 2, so 10..22 is cut; with
							    // 10..59 the end has 1 s of room, so the start moves instead and
							    // 8..59 is cut.
							    Const.cutFile(audioFile, out, aud_min, aud_max);
								
								if(out.exists())
								{
									audioFile=out;

									try {
										new MyTask1().execute();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						
						}
						
						aud_max=0;
						aud_min=0;
						
						rdialog.dismiss();
					}
				});
				
				t0.setText(getString(R.string.cut_audio));
				
				MediaPlayer mt=MediaPlayer.create(getBaseContext(), Uri.fromFile(audioFile));
				// The end bound starts at the full audio length in whole seconds so the right
				// thumb opens at the end.
				aud_max=(mt.getDuration()/1000);

				System.out.println("dur----------------"+aud_max);
			
				
				slider.setmScaleMax((int)aud_max);
				slider.setmScaleMin(0);
				
				t1.setText(aud_min+" Sec.");
				t2.setText(aud_max+" Sec.");
				t3.setText("Duration: "+(aud_max-aud_min)+" Sec.");
				
				slider.getThumb(0).setValue((int)(aud_min));
				slider.getThumb(1).setValue((int)(aud_max));
				
				slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener()
				{
					public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
						
						if(thumbIndex==0)
						{
							aud_min=value;
							t1.setText(aud_min+" Sec.");
							 
						}
						else
						{
							aud_max=value;
							t2.setText(aud_max+" Sec.");
						}
						t3.setText("Duration: "+(aud_max-aud_min)+" Sec.");
					}
				});
				
				rdialog.show();
				
			}
			else
			{
				// With no audio chosen yet, clicking fab2 opens the audio picker instead of the
				// trim dialog.
				findViewById(R.id.fab2).performClick();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void PlayAud(View v)
	{
		try
		{
			if(audioFile!=null&&audioFile.exists())
			{
				// Passes whatever bounds are stored at that moment, which are 0 after a done click
				// or ResetNow.
				startActivity(PlayerActivity.getStartIntent(getApplicationContext(),audioFile.getAbsolutePath(),aud_min,aud_max));

			}
			else
			{
				findViewById(R.id.fab2).performClick();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void PlayVid(View v)
	{
		try
		{
			if(vidFile!=null&&vidFile.exists())
			{
				// Same as PlayAud: the stored bounds are passed, so they are 0 unless a trim
				// dialog left them set.
				startActivity(PlayerActivity.getStartIntent(getApplicationContext(),vidFile.getAbsolutePath(),vid_min,vid_max));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	class MyTask1 extends AsyncTask
	{
		protected void onPreExecute() 
	    {
	    	super.onPreExecute();
	    	// pb2 stays visible until onPostExecute runs, and that happens after the file bytes
	    	// have been read.
	    	findViewById(R.id.pb2).setVisibility(View.VISIBLE);
		}
	     
	    protected Object doInBackground(Object... path) 
	   {
	    	try
			{
				if(audioFile!=null&&audioFile.exists())
				{
					// The file is read here through Const.getBytes, and only the waveform
					// update is posted to the UI thread.
					final byte[] bytes=Const.getBytes(audioFile);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try
							{
								// updateVisualizer is called through runOnUiThread because it
								// changes a view, and doInBackground runs off the UI thread.
								visualizer.updateVisualizer(bytes);
							} 
							catch (Exception e1) 
							{
								e1.printStackTrace();
							}
							catch (java.lang.Error e)
							{
								e.printStackTrace();
							}
						}
					});
				
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			catch (java.lang.Error e)
			{
				e.printStackTrace();
			}
	    	// The returned value is not used; onPostExecute only hides pb2.
	    	return "0";
	    }
	 
	    protected void onPostExecute(Object msg) 
	    {
	        super.onPostExecute(msg);

	       findViewById(R.id.pb2).setVisibility(View.GONE);
	    }
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on, and setMediaFiles1 acts only on the two request
		// codes it handles.
		setMediaFiles1(requestCode,resultCode,data);
	}



	// takes the picked audio file and shows its waveform
	private void setMediaFiles1(int requestCode,int resultCode,Intent data)
	{
		String path="";

		// AUDIO_REQ is the FileList picker opened from fab2 and returns one path under "result".
		// Code 768 returns a list under "ResultPickAudio".
		switch(requestCode)
		{
			case MainEditor.AUDIO_REQ:
			try
			{

				if(resultCode==RESULT_OK)
				{
					path=data.getStringExtra("result");

					videoPath.trim().substring(videoPath.lastIndexOf("/")+1);

					// Storing audioPath lets a later ResetNow rebuild audioFile and its waveform
					// from this pick.
					audioPath=path;

					audioFile=new File(audioPath);

					try
					{
						new MyTask1().execute();
					
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			break;
			
			
		case 768:
			try
			{
			 
					if(resultCode==RESULT_OK)
					{
						// A null list makes the loop throw, and the surrounding catch then ignores
						// this result.
						List<AudioFile> pickedFiles = data.getParcelableArrayListExtra("ResultPickAudio");

							// Each picked file replaces audioFile and starts its own waveform
							// task, so the last file in the list is the one kept.
							for(AudioFile file:pickedFiles)
							{
								path=file.getPath();
								path.trim().substring(path.lastIndexOf("/")+1);
								
								audioPath=path;
								
								audioFile=new File(audioPath);

								try
								{
									new MyTask1().execute();
								
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
								
							}
					}

			}
			catch(Exception e){
				e.printStackTrace();
			}
			break;
		}

	}
	
	private void initUI()
	{
		lv1=findViewById(R.id.lv1);
		visualizer=findViewById(R.id.visualizer);

		remove_audio=findViewById(R.id.remove_audio);

		
		findViewById(R.id.fab2).setVisibility(View.VISIBLE);

		((ImageView)findViewById(R.id.fab2)).setImageResource(R.drawable.music_icon);

		findViewById(R.id.fab2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// Without the permission only the request is made and the picker is not opened, so
				// the user has to tap fab2 again.
				if(Const.checkIfAlreadyhavePermission(VideoFrameEditor.this))
				{
					Intent in=new Intent(getApplicationContext(),FileList.class);
					in.putExtra("file_type","audio");
					// The result comes back through onActivityResult under MainEditor.AUDIO_REQ,
					// where the "result" extra becomes the new audio file.
					startActivityForResult(in, MainEditor.AUDIO_REQ);
				}
				else
				{
					Const.requestReadPhoneStatePermission(VideoFrameEditor.this);
				}
			}
		});
		
	}
	
	
	
	
}
