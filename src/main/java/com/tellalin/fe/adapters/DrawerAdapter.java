package com.tellalin.fe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalin.fe.R;

/**
 * Drawer list: position 0 is a header with name, employee code and picture, and each later
 * position is one title row.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private String mNavTitles[];
    private int mIcons[];

    private String name;
    private String employeeCode;
    private int profile;


   public DrawerAdapter(String drawerItems[], int[] icons, String Name, String EmployeeCode, int Profile){
        mNavTitles = drawerItems;
        mIcons = icons;
        name = Name;
        employeeCode = EmployeeCode;
        profile = Profile;
    }

    // Creating a ViewHolder which extends the RecyclerView View Holder
    // ViewHolder are used to to store the inflated views in order to recycle them
    public static class ViewHolder extends RecyclerView.ViewHolder {
        int holderId;

        // Drawer
        TextView textView;
        TextView mqttStatusDetailsTextView;
        ImageView mqttStatusImageView;

        // Header
        TextView name;
        TextView employeeCode;
        ImageView profile;

        /**
         * Only the fields for the given type are looked up; the other type's fields stay null.
         */
        public ViewHolder(View itemView,int ViewType) {
            super(itemView);

            // Here we set the appropriate view in accordance with the the view type as passed when the holder object is created
            if(ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText); // Title text of the drawer row
                holderId = 1;
            } else if(ViewType == TYPE_HEADER) {
                name = (TextView) itemView.findViewById(R.id.name);         // Creating Text View object from header.xml for name
                employeeCode = (TextView) itemView.findViewById(R.id.emp_code);       // Creating Text View object from header.xml for employee code
                profile = (ImageView) itemView.findViewById(R.id.profile_pic);  // Creating Image view object from header.xml for profile pic
                holderId = 0;
            }
        }
    }
    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Footer and unknown types get no view and return null.
        if (viewType == TYPE_ITEM) {
            //Inflating DrawerLayout item.xml
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);

            ViewHolder vhItem = new ViewHolder(v,viewType); // Creating ViewHolder and passing the object of type view

            return vhItem;

        } else if (viewType == TYPE_HEADER) {

            //Inflating DrawerLayout header.xml
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header,parent,false);

            ViewHolder vhHeader = new ViewHolder(v,viewType); //Creating ViewHolder and passing the object of type view

            return vhHeader;

        }  else if (viewType == TYPE_FOOTER){
            // No footer view is created
            return  null;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // holderId 1 marks an item and 0 the header. An item at position p shows mNavTitles[p -
        // 1], so position 1 shows title 0.
        if(holder.holderId == 1) {                      // item rows come after the header, so titles are offset by one
            holder.textView.setText(mNavTitles[position - 1]); // Setting the Text with the array of our Titles
        }
        else if (holder.holderId == 0)
        {
            holder.profile.setImageResource(profile); // similarly we set the resources for header view
            holder.name.setText(name);
            holder.employeeCode.setText(employeeCode);
        }
        else if(holder.holderId == 2)
        {
        }
    }


    @Override
    public int getItemCount() {
        // With four titles, this gives five positions, 0 to 4.
        return mNavTitles.length+1; // the number of items in the list will be +1 the titles including the header view.
    }

    @Override
    public int getItemViewType(int position) {
        // Types follow position, not array length: 1 to 4 are items, 5 is footer, higher positions
        // get 3. Only up to four titles get a row layout, since onCreateViewHolder returns null
        // for footer and unknown types.
        if (position == 0)
            return TYPE_HEADER;
        else if(position >= 1 && position <=4)
        {
            return TYPE_ITEM;
        }

        return position == 5 ? TYPE_FOOTER : 3;
    }
}
