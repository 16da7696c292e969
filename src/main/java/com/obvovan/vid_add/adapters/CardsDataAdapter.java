/*
 * Shows a list of UserDto1 profiles as swipe cards through the BaseAdapter contract. getCount,
 * getItem and getView all read the one users list, which setL1 can replace. getView builds a card
 * for one position: it loads the user's images through ImageCaching and fills the name, about and
 * an age-and-gender line.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.swipe_dt.SwipeStack;
import com.jalrinix.video.editor.other.ImageCaching;

import java.util.List;

public class CardsDataAdapter extends BaseAdapter {
private List<UserDto1> users;
private Activity activity;
    private Location my_loc;

private LayoutInflater inflater;
private SwipeStack swipe_card=null;

public CardsDataAdapter(Activity activity, List<UserDto1> users,SwipeStack swipe_card,Location my_loc) {
        this.activity = activity;
        this.users = users;
        this.my_loc=my_loc;
        this.swipe_card=swipe_card;
        inflater = LayoutInflater.from(activity);
                
        }

    public List<UserDto1> getL1() {
        return users;
    }

    /**
     * Replaces the list reference only; cards already built keep their content until the host asks
     * for views again.
     */
    public void setL1(List<UserDto1> users) {
        this.users = users;
    }

    public Location getMy_loc() {
        return my_loc;
    }

    public void setMy_loc(Location my_loc) {
        this.my_loc = my_loc;
    }

    @Override
public int getCount() {
        return users.size();
    }

@Override
public Object getItem(int position) {
        return users.get(position);
    }

@Override
public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the user when the
        // list is reordered.
        return position;
    }

@Override
public View getView(int position, View convertView, ViewGroup parent) {
            try{
     // A new card is inflated on every call, whatever convertView holds.
     convertView=inflater.inflate(R.layout.swipe_card_item, parent, false);
    ImageView imageView=(ImageView) convertView.findViewById(R.id.imv);
    TextView txt1=(TextView) convertView.findViewById(R.id.txt1);
    TextView txt11=(TextView) convertView.findViewById(R.id.txt11);
    TextView txt2=(TextView) convertView.findViewById(R.id.txt2);
    CardView rl1=(CardView) convertView.findViewById(R.id.rl1);
final UserDto1 dto=users.get(position);
  rl1.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
    }
    });
   

 // Image loading and text filling each have their own catch, so a failed picture still leaves the
 // text set, and the reverse.
 try{
    ImageCaching.loadImageNorm(imageView,activity,dto.getImages(), "");
    imageView.setVisibility(View.VISIBLE);
   
}catch(Exception e){
        e.printStackTrace();
}
try{
        txt1.setText(dto.getName());
        txt2.setText(dto.getAbout());
// Example: age 25 and gender " female" trims to "female", first char 'f', giving "25 Yr F."; an
// empty or null gender throws here, after name and about are already set.
txt11.setText(dto.getAge()+" Yr "+String.valueOf(dto.getGender().trim().charAt(0)).toUpperCase()+".");
    
}catch(Exception e){
        e.printStackTrace();
}                    
                 
        }catch(Exception e){
            e.printStackTrace();
            }
return convertView;
        }
        }
