/*
 * Shows order history in two swipeable tabs and handles the navigation drawer and back button for
 * that screen. onCreate builds the tabs and keeps tab selection and pager page in step both ways.
 * onResume counts active orders through the ORM singleton and rebuilds the drawer, and that count
 * gates the go-offline and sign-out entries in customOnTouch. Back press and drawer entry 1 both
 * route by the saved login state: "active" leads to the order list, anything else to the go-online
 * screen.
 */
package com.tellalin.fe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tellalin.fe.R;
import com.tellalin.fe.activity.customcomponent.LoggedInAbstractActivity;
import com.tellalin.fe.adapters.HistoryPagerAdapter;
import com.tellalin.fe.orm.OrmDaoSingleton;
import com.tellalin.fe.orm.model.OrderDetail;
import com.tellalin.fe.preference.PreferenceManager;
import com.tellalin.fe.utils.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class HistoryTabActivity extends LoggedInAbstractActivity
{
    String active;
    /**
     * Number of active orders, refreshed on every resume; any nonzero value blocks going offline
     * and signing out from the drawer.
     */
    int active_orders=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tab);

        Intent i = getIntent();
        active = i.getStringExtra("active");

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The adapter below gets the tab count, so the pager has exactly one page per tab added
        // here.
        tabLayout.addTab(tabLayout.newTab().setText("THIS WEEK"));
        tabLayout.addTab(tabLayout.newTab().setText("OTHERS"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        final HistoryPagerAdapter adapter = new HistoryPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab; the tab listener below does the reverse, so
        // both controls stay on the same page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on each resume rather than once in onCreate, so returning here after an order
        // completes lifts the offline and sign-out block.
        List<OrderDetail> list = OrmDaoSingleton.getInstance().getActiveOrderDetails();
        active_orders = list.size();
        makeDrawer(this, "Account History");


    }
    /**
     * Returns true only when the gesture detector reports a tap on a drawer row, consuming the
     * event; anything else returns false. Row 1 leads home by login state, row 2 is this screen,
     * row 3 goes offline, row 4 signs out.
     */
    @Override
    public boolean customOnTouch(View childView, MotionEvent ev, RecyclerView rv, GestureDetector mGestureDetector)
    {
        if (childView != null && mGestureDetector.onTouchEvent(ev))
        {
//                if the child is clicked close the drawer and redirect to the respective activity
            Drawer.closeDrawers();

            if (rv.getChildAdapterPosition(childView) == 1)
            {
                try
                {
                    // The login details object is serialized with Gson and reparsed as JSON to
                    // read data.state; the comparison ignores case. If parsing throws, the error
                    // is logged and the drawer simply stays closed on this screen.
                    JSONObject jObj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
                    JSONObject json_data = jObj.getJSONObject("data");
                    String state = json_data.getString("state");

                    if (state.equalsIgnoreCase("active"))
                    {
                        Intent i = new Intent(HistoryTabActivity.this, OrderDetailListActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so back from the next screen does not
                        // return here.
                        finish();

                    }
                    else
                    {
                        Intent i = new Intent(HistoryTabActivity.this, ActivityGoOnline.class);
                        startActivity(i);
                        finish();
                    }

                }
                catch (Throwable tx)
                {
                    Log.e("My App", "Could not parse malformed JSON: \"" + "" + "\"");
                }
            }
            else if (rv.getChildAdapterPosition(childView) == 2)
            {
//                Do nothing; same context activity
            }

            else if (rv.getChildAdapterPosition(childView) == 3)
            {
                // For example, with two orders still active only the toast is shown and nothing
                // else happens.
                if (active_orders !=0)
                {
                    Toast.makeText(this,"You cannot go offline when you are busy !!",Toast.LENGTH_LONG).show();

                }
                else
                {
                    // Here the state is read straight from the stored object and must match
                    // "active" exactly, case included.
                    if (PreferenceManager.getLoginDetails().data.state.equals("active"))
                    {
                        CommonUtils.goOffline(this, HistoryTabActivity.this);
                        // Background services are stopped only after the offline call is made, and
                        // only in this branch.
                        stopServices();
                    }
                    else
                    {
                        Toast.makeText(this,"You are already offline !!",Toast.LENGTH_LONG).show();
                    }
                }

            }
            else if (rv.getChildAdapterPosition(childView) == 4)
            {
                if (active_orders !=0)
                {
                    Toast.makeText(this,"You cannot logout when you are busy !!",Toast.LENGTH_LONG).show();

                }
                else
                {
                    // Signing out is reached only when no orders are active; services are then
                    // stopped as in the offline path.
                    CommonUtils.signOut(this, HistoryTabActivity.this,0.0 , 0.0);

                    stopServices();
                }

            }

            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item1 = menu.findItem(R.id.action_refresh);
        // The shared main menu is reused, with its refresh action hidden on this screen.
        item1.setVisible(false);


        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Close the navigation  drawer on back button pressed
        if (Drawer.isDrawerOpen(Gravity.START|Gravity.LEFT))
        {
            // A first back press only closes the open drawer; the screen change below needs a
            // further press.
            Drawer.closeDrawer(Gravity.LEFT);
        }

        else
        {
            try
            {
                JSONObject jObj = new JSONObject(new Gson().toJson(PreferenceManager.getLoginDetails()));
                JSONObject json_data = jObj.getJSONObject("data");
                String state = json_data.getString("state");

                if (state.equalsIgnoreCase("active"))
                {
                    Intent i = new Intent(HistoryTabActivity.this, OrderDetailListActivity.class);
                    startActivity(i);

                }
                else
                {
                    Intent i = new Intent(HistoryTabActivity.this, ActivityGoOnline.class);
                    startActivity(i);
                }
                // Finish runs for both destinations, so this screen leaves the back stack
                // whichever screen opens.
                finish();

            }
            catch (Throwable tx)
            {
                Log.e("My App", "Could not parse malformed JSON: \"" + "" + "\"");
            }
        }
    }
}
