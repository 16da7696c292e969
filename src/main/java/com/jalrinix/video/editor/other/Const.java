package com.jalrinix.video.editor.other;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.AudioSpecificConfig;
import com.jalrinix.video.editor.dto.FileDto;
import com.jalrinix.video.editor.dto.SCPLFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Keys, server addresses and the shared helpers of the editor. The app's own Const extends this
 * class, so every member is public and static.
 */
public class Const {
    /**
     * The backend root comes from the system property vidadd.server and always ends with '/'.
     */
    public static String server = System.getProperty("vidadd.server", "http://127.0.0.1:8085/");
    public static String baseUrl = server + "api/";
    public static String imgBaseUrl = server + "uploads/";
    public static final String getFileUrl = "getFile";

    public static final String api_version = "api_version", api_secrate = "1";
    public static final String spName = "video_editor_pref";
    /**
     * Sub folder of the external storage that holds downloads and edited files. DnTask joins it
     * by plain concatenation, so it starts with a separator.
     */
    public static final String videoPath = "/VideoEditor";
    public static final String status = "status", records = "records";
    public static final String data = "data", path = "path", mute = "mute";

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    private static final int PERMISSION_REQ = 101;

    public static JSONArray addAll(JSONArray list) {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < list.length(); i++)
            copy.put(list.opt(i));
        return copy;
    }

    /**
     * Keeps the records whose file name holds the text, ignoring case.
     */
    public static JSONArray searchAll(JSONArray list, String text) {
        JSONArray found = new JSONArray();
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && o.optString(FileDto.file_name).toLowerCase(Locale.ROOT).contains(t))
                found.put(o);
        }
        return found;
    }

    public static ProgressDialog getLoader(Context context, String msg) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        pd.setCancelable(false);
        return pd;
    }

    public static BottomSheetDialog getDialog(Activity activity, int layout) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A size in bytes as text, e.g. "1536" gives "1.5 KB". Text that is no number comes back as
     * it is.
     */
    public static String getSize(String bytes) {
        try {
            double size = Double.parseDouble(bytes);
            String[] units = {"B", "KB", "MB", "GB"};
            int u = 0;
            while (size >= 1024 && u < units.length - 1) {
                size /= 1024;
                u++;
            }
            return String.format(Locale.US, u == 0 ? "%.0f %s" : "%.1f %s", size, units[u]);
        } catch (Exception e) {
            return bytes;
        }
    }

    public static String getBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The current time as UTC milliseconds since 1970; as a name part it holds no '.', so the
     * extension stays the only dot.
     */
    public static long getUtcTime() {
        return System.currentTimeMillis();
    }

    /**
     * 0 to 10, both included.
     */
    public static int random() {
        return new Random().nextInt(11);
    }

    /**
     * Names the edited file after its current video path.
     */
    public static SCPLFile renameFiles(Activity activity, SCPLFile file) {
        if (file.getFilePath().length() > 0)
            file.setFile_name(getFileName(file.getFilePath()));
        return file;
    }

    public static String getFileName(String path) {
        return path.trim().substring(path.trim().lastIndexOf("/") + 1);
    }

    /**
     * The file's bytes; an unreadable file gives none.
     */
    public static byte[] getBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Builds the playable file of a server record: file and the record's video_banner are joined
     * to baseUrl unless they already are full addresses.
     */
    public static SCPLFile getFileFromJSON(String file, JSONObject json, String baseUrl) {
        SCPLFile scplFile = new SCPLFile();
        scplFile.setFilePath(joinUrl(file, baseUrl));
        scplFile.setFile_name(getFileName(file));
        scplFile.setVideoBanner(joinUrl(json.optString("video_banner"), baseUrl));
        return scplFile;
    }

    static String joinUrl(String path, String base) {
        if (path == null || path.length() == 0 || base == null || path.startsWith("/") || path.contains("://"))
            return path == null ? "" : path;
        return base + path;
    }

    static Uri getUri(String path, String base) {
        String p = joinUrl(path, base);
        return p.contains("://") ? Uri.parse(p) : Uri.fromFile(new File(p));
    }

    /**
     * Saves a frame of the video near its first second as name (extension changed to .jpg) in
     * the cache folder.
     */
    public static File getVidThumb(Activity activity, String path, String name) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bmp;
        try {
            retriever.setDataSource(path);
            bmp = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bmp == null)
                bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            retriever.release();
        }
        if (bmp == null)
            throw new IOException("no frame in " + path);
        File out = new File(activity.getCacheDir(), baseName(name) + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        } finally {
            fos.close();
        }
        return out;
    }

    public static boolean checkIfAlreadyhavePermission(Context context) {
        for (String p : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static void requestReadPhoneStatePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQ);
    }

    /**
     * Plays the file in the given view: the video with its separate audio track when audioPath is
     * set; mute silences the video's own sound. The loader, when given, shows while buffering.
     */
    public static ScplPlayerView loadVideo(Activity activity, SCPLFile file, ScplPlayerView view, ProgressDialog loader, boolean mute, boolean repeat, String baseUrl) {
        view.play(activity, file, mute, repeat, baseUrl, loader);
        return view;
    }

    /**
     * Plays the file full screen in its own dialog. Type 0 has controls and closes with back;
     * type 1 (an ad) has none and closes itself when the video ends or fails.
     */
    public static ScplPlayerView loadVideo(Activity activity, SCPLFile file, final int type, boolean mute, String baseUrl) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ScplPlayerView view = new ScplPlayerView(activity);
        dialog.setContentView(view);
        dialog.setCancelable(type != 1);
        view.setShowControls(type != 1);
        view.setShowFullScreen(false);
        loadVideo(activity, file, view, null, mute, false, baseUrl);
        view.getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Closed after the end has reached the listeners added by the caller too.
                if (type == 1 && state == Player.STATE_ENDED)
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (type == 1)
                    dialog.dismiss();
            }
        });
        dialog.show();
        return view;
    }

    /**
     * Cuts an audio file (MP4/M4A, raw ADTS AAC or MP3) to [fromSec, toSec]; out gets the input's
     * format. A failed cut leaves no out file.
     */
    public static void cutFile(File in, File out, long fromSec, long toSec) {
        try {
            String kind = kind(in);
            if (kind.equals("mp4")) {
                writeMovie(cropMovie(MovieCreator.build(in.getAbsolutePath()), fromSec, toSec), out);
            } else {
                FileDataSourceImpl source = new FileDataSourceImpl(in);
                byte[] b = head(in);
                // an MP3 may start with an ID3v2 tag: 10 bytes and a size of four 7-bit bytes
                if (kind.equals("mp3") && new String(b, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3"))
                    source.position(10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F)));
                Track track = kind.equals("aac") ? new AACTrackImpl(source) : new MP3TrackImpl(source);
                writeRaw(crop(track, fromSec, toSec), out, kind.equals("aac"));
                track.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
        }
    }

    /**
     * Cuts an MP4 to [fromMs, toMs]; the start moves back to the key frame before it.
     */
    public static boolean startTrim(File in, File out, long fromMs, long toMs) {
        try {
            writeMovie(cropMovie(MovieCreator.build(in.getAbsolutePath()), fromMs / 1000.0, toMs / 1000.0), out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            return false;
        }
    }

    /**
     * Gives the AAC audio of an MP4/M4A file as a raw ADTS stream beside it, with the given
     * extension. A file that already is ADTS is copied; any other audio has no AAC to take out and
     * is returned as it is.
     */
    public static File ConvertFile(String path, String ext) {
        File in = new File(path);
        File out = new File(in.getParentFile(), baseName(in.getName()) + ext);
        try {
            String kind = kind(in);
            if (kind.equals("aac")) {
                if (!out.getAbsolutePath().equals(in.getAbsolutePath()))
                    Files.copy(in.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                return out;
            } else if (kind.equals("mp4")) {
                Movie movie = MovieCreator.build(path);
                try {
                    for (Track t : movie.getTracks()) {
                        if (t.getSampleDescriptionBox().getSampleEntry().getType().equals("mp4a")) {
                            writeRaw(t, out, true);
                            return out;
                        }
                    }
                } finally {
                    for (Track t : movie.getTracks())
                        t.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
        }
        return in;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf(".");
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * "mp4" for an ISO media file, "aac" for ADTS, else "mp3".
     */
    private static String kind(File file) throws IOException {
        byte[] b = head(file);
        if (new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp"))
            return "mp4";
        if ((b[0] & 0xFF) == 0xFF && (b[1] & 0xF6) == 0xF0)
            return "aac";
        return "mp3";
    }

    private static byte[] head(File file) throws IOException {
        byte[] b = new byte[10];
        FileInputStream fis = new FileInputStream(file);
        try {
            if (fis.read(b) < b.length)
                throw new IOException("too short: " + file);
        } finally {
            fis.close();
        }
        return b;
    }

    private static Movie cropMovie(Movie movie, double from, double to) {
        for (Track t : movie.getTracks()) {
            long[] sync = t.getSyncSamples();
            if (sync != null && sync.length > 0) {
                from = syncTime(t, sync, from);
                break;
            }
        }
        Movie result = new Movie();
        for (Track t : movie.getTracks())
            result.addTrack(crop(t, from, to));
        return result;
    }

    /**
     * Start time of the last key frame (sync numbers count from 1) at or before the time.
     */
    private static double syncTime(Track t, long[] sync, double time) {
        long[] durs = t.getSampleDurations();
        double scale = t.getTrackMetaData().getTimescale(), at = 0, found = 0;
        int s = 0;
        for (int i = 0; i < durs.length && at <= time + 1e-6; i++) {
            while (s < sync.length && sync[s] < i + 1)
                s++;
            if (s < sync.length && sync[s] == i + 1)
                found = at;
            at += durs[i] / scale;
        }
        return found;
    }

    private static Track crop(Track t, double from, double to) {
        long[] durs = t.getSampleDurations();
        double scale = t.getTrackMetaData().getTimescale(), at = 0;
        int start = -1, end = durs.length;
        for (int i = 0; i < durs.length; i++) {
            if (start < 0 && at >= from - 1e-6)
                start = i;
            if (at >= to - 1e-6) {
                end = i;
                break;
            }
            at += durs[i] / scale;
        }
        if (start < 0)
            start = durs.length;
        return new CroppedTrack(t, start, Math.max(start, end));
    }

    private static void writeMovie(Movie movie, File out) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            container.writeContainer(fos.getChannel());
        } finally {
            fos.close();
            for (Track t : movie.getTracks())
                t.close();
        }
    }

    /**
     * Writes the samples one after another; AAC samples each get their 7-byte ADTS header.
     */
    private static void writeRaw(Track track, File out, boolean adts) throws IOException {
        int profile = 1, freq = 4, channels = 2;
        if (adts) {
            AudioSampleEntry entry = (AudioSampleEntry) track.getSampleDescriptionBox().getSampleEntry();
            AudioSpecificConfig asc = entry.getBoxes(ESDescriptorBox.class).get(0).getEsDescriptor()
                    .getDecoderConfigDescriptor().getAudioSpecificInfo();
            int type = asc.getAudioObjectType() > 0 ? asc.getAudioObjectType() : asc.originalAudioObjectType;
            profile = type >= 1 && type <= 4 ? type - 1 : 1;
            freq = asc.samplingFrequencyIndex;
            if (freq == 15)
                for (Map.Entry<Integer, Integer> e : AudioSpecificConfig.samplingFrequencyIndexMap.entrySet())
                    if (e.getValue() == asc.samplingFrequency)
                        freq = e.getKey();
            channels = asc.getChannelConfiguration();
        }
        FileOutputStream fos = new FileOutputStream(out);
        try {
            for (Sample sample : track.getSamples()) {
                if (adts) {
                    int len = (int) sample.getSize() + 7;
                    fos.write(new byte[]{(byte) 0xFF, (byte) 0xF1,
                            (byte) ((profile << 6) | (freq << 2) | (channels >> 2)),
                            (byte) (((channels & 3) << 6) | (len >> 11)),
                            (byte) ((len >> 3) & 0xFF), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC});
                }
                sample.writeTo(fos.getChannel());
            }
        } finally {
            fos.close();
        }
    }
}
