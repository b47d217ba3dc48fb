/*
 * Builds one scrolling detail page for a church, using the church id and name passed in the
 * launching intent. onCreate sets up a custom action bar with a back control and a title. It then
 * runs four queries against the local database, all bound to the same id, and appends rows to a
 * single list in a fixed order: a line row, address rows, phone rows, preacher rows, then duty
 * rows, with a counted heading before each of the last two groups when it has matches. The list
 * goes to OfficersHandbookAdapter, which uses each row's type number as its view type. Tapping a
 * preacher or duty row opens SubDetailActivity, and a floating button appears after scrolling down
 * to jump back to the top.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.adapters.OfficersHandbookAdapter;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.models.OfficersHandbookItem;
import org.talnemex.www.address_duty.utils.Utils;

/**
 * Fields are assigned in onCreate and read later by the listeners it installs. The item list is
 * shared by reference with the adapter and is indexed by position in the click listener.
 */
public class SubListActivity extends AppCompatActivity

{
    SQLiteDatabase db;  DBHandler dbHandler;
    ListView listView;
    ArrayList<OfficersHandbookItem> officersHandbookItemList;
    OfficersHandbookAdapter officersHandbookAdapter;
    ActionBar actionBar;
    FloatingActionButton fab2;
    Animation fab_open, fab_close;
    /**
     * Records which side of the scroll threshold the last onScroll call fell on: 0 after the
     * button was shown, 1 after the close animation ran. It starts at the int default 0, so the
     * first callback near the top runs the close animation once.
     */
    int onScroll_Flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_list);

        // Asks for dark status bar icons so they stay readable on a light bar. This call sets the
        // whole flag value, so any other system UI flags on the decor view are replaced.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        actionBar = getSupportActionBar();
        listView = findViewById(R.id.subListView);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab2 = findViewById(R.id.fab2);

        Intent intent = getIntent();
        String chId;

        // The list, the action bar view and every listener are set up only inside this branch.
        // Without an intent, only the bare layout is shown.
        if (intent != null)
        {
            chId = intent.getStringExtra("chId");
            String chName = intent.getStringExtra("churchname");

            actionBar.setDisplayShowCustomEnabled(true);
            // The standard title and up arrow are switched off so the inflated custom view is the
            // only content of the action bar.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = getLayoutInflater();

            View mCustomView = mInflater.inflate(R.layout.abs_layout, null);

            LinearLayout backIcon = mCustomView.findViewById(R.id.back_icon);

            // The back control finishes this activity and returns to whatever launched it.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView topIcon = mCustomView.findViewById(R.id.icon);
            topIcon.setBackgroundResource(R.drawable.ic_keyboard_backspace_black_24dp);

            TextView textView = mCustomView.findViewById(R.id.mytext);
            // The title is the passed name plus a fixed suffix. chName is reassigned later by the
            // address loop, but the title text has already been set by then.
            textView.setText(chName + "교회");

            actionBar.setCustomView(mCustomView);

            // setCustomView attaches the custom view to the support Toolbar, so its parent can
            // only be read after that call. Zeroing the padding and content insets lets the custom
            // view start at the left edge instead of after the default inset.
            Toolbar parent =(Toolbar) mCustomView.getParent();
            parent.setPadding(0,0,0,0);
            parent.setContentInsetsAbsolute(0,0);

            // One writable handle serves all four queries below.
            dbHandler = DBHandler.openDB(this);
            db = dbHandler.getWritableDB();

            // 목록에 적용할 배열을 생성합니다.
            officersHandbookItemList = new ArrayList<>();

            // Type 6 is drawn by the adapter as a bare line layout, and it is placed at position
            // 0.
            officersHandbookItemList.add(new OfficersHandbookItem(6));

            // bound as a parameter; a missing id matches the literal 'null' as before
            String[] chIdArgs = new String[] { String.valueOf(chId) };

            // Each matching church record becomes one type 4 row, which the adapter draws with the
            // address layout. The chId stored on each row comes from the intent, not from a
            // column, and the adapter later uses it for the map link.
            String sql1 = "select * from addresschurch where chId = ?";
            Cursor cursor1 = db.rawQuery(sql1, chIdArgs);
            while (cursor1.moveToNext())
            {
                String nacode = cursor1.getString(cursor1.getColumnIndex("nacode"));
                chName = cursor1.getString(cursor1.getColumnIndex("name"));
                String zipcode = cursor1.getString(cursor1.getColumnIndex("zipcode"));
                String address = cursor1.getString(cursor1.getColumnIndex("address"));
                String homepage = cursor1.getString(cursor1.getColumnIndex("homepage"));
                String lat = cursor1.getString(cursor1.getColumnIndex("lat"));
                String lng = cursor1.getString(cursor1.getColumnIndex("lng"));
                officersHandbookItemList.add(new OfficersHandbookItem(4, nacode, chName, zipcode, address, homepage, lat, lng, chId));
            }
            cursor1.close();

            // Phone rows (type 5) follow the address rows, one per matching record. Each row holds
            // a part name, two numbers and a fax, and the adapter hides any of these that are
            // blank.
            String sql2 = "select * from phonechurch where churchid = ?";
            Cursor cursor2 = db.rawQuery(sql2, chIdArgs);
            while (cursor2.moveToNext())
            {
                String partName = cursor2.getString(cursor2.getColumnIndex("partname"));
                String tel1 = cursor2.getString(cursor2.getColumnIndex("tel1"));
                String tel2 = cursor2.getString(cursor2.getColumnIndex("tel2"));
                String fax = cursor2.getString(cursor2.getColumnIndex("fax"));
                officersHandbookItemList.add(new OfficersHandbookItem(5, partName, tel1, tel2, fax));
            }
            cursor2.close();

            // Only enabled preachers are read, sorted by duty, then sort number, then appointment
            // day. cnt is read before iterating so the heading can show the total and the final
            // row can be flagged.
            String sql3 = "select * from addresspreacher where enable='1' and chid = ? order by duty ASC, sort_num ASC, appointday ASC";
            Cursor cursor3 = db.rawQuery(sql3, chIdArgs);
            int cnt = cursor3.getCount();
            int plus_num = 1;

            // The type 0 heading is added only when at least one preacher matched, so an empty
            // result leaves neither a heading nor any rows.
            if (cnt > 0)
                officersHandbookItemList.add(new OfficersHandbookItem(0, "전도인", cnt));

            while (cursor3.moveToNext())
            {
                Drawable icon_img;
                String img_path = cursor3.getString(cursor3.getColumnIndex("img"));
                // Only the file-name part, from the last slash onward, is kept and appended to the
                // app's preacher image directory: for example, "x/y/p.jpg" yields "/p.jpg". A path
                // whose only slash is at index 0 falls back to the plain white drawable, and so
                // does a path with no slash, which gives -1.
                int index = img_path.lastIndexOf("/");
                if ( index > 0 )
                {
                    img_path = img_path.substring(index);
                    Bitmap bitmap = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext()) + "/Android2/data/officershandbook/zipFile/preacher" + img_path);
                    icon_img = new BitmapDrawable(bitmap);
                }
                else
                    icon_img = getResources().getDrawable(R.drawable.white);
                String mid = cursor3.getString(cursor3.getColumnIndex("mid"));
                String name = cursor3.getString(cursor3.getColumnIndex("name_kr"));
                String appoint = cursor3.getString(cursor3.getColumnIndex("duty_title"));
                String duty = cursor3.getString(cursor3.getColumnIndex("duty_level"));
                String churchname = cursor3.getString(cursor3.getColumnIndex("chname"));

                // plus_num counts rows from 1, so with cnt 3 the rows get last = false, false,
                // true. The adapter hides lineLL on the row marked last.
                boolean last = false;
                if (cnt == plus_num)
                    last = true;
                officersHandbookItemList.add(new OfficersHandbookItem(2, mid, icon_img, name, appoint, duty, churchname, last));
                plus_num++;

            }
            cursor3.close();

            // A duty row matches when gCode is '0' or the record is enabled, and it must also
            // belong to this church. Rows are ordered by insort, then by group sort number.
            String sql4 = "select * from addressduty where (gCode = '0' " + " or enable = '1') and chid = ? order by insort ASC, group_sort_num ASC";

            Cursor cursor4 = db.rawQuery(sql4, chIdArgs);
            cnt = cursor4.getCount();
            plus_num = 1;

            // As with preachers, the heading appears only when there are rows under it, and it
            // carries their count.
            if (cnt > 0)
                officersHandbookItemList.add(new OfficersHandbookItem(0, "임원", cnt));

            while (cursor4.moveToNext())
            {
                Drawable icon_img;
                String img_path = cursor4.getString(cursor4.getColumnIndex("img"));
                int index = img_path.lastIndexOf("/");
                if ( index > 0 )
                {
                    img_path = img_path.substring(index);
                    // Uses the same file-name extraction as the preacher loop, but resolves the
                    // file under the duty image directory.
                    Bitmap bitmap = BitmapFactory.decodeFile(Utils.getRootDirPath(getApplicationContext())+ "/Android2/data/officershandbook/zipFile/duty" + img_path);
                    icon_img = new BitmapDrawable(bitmap);
                }
                else
                    icon_img = getResources().getDrawable(R.drawable.white);

                String id = cursor4.getString(cursor4.getColumnIndex("id"));
                String name = cursor4.getString(cursor4.getColumnIndex("name"));
                String duty = cursor4.getString(cursor4.getColumnIndex("duty"));
                String groupname = cursor4.getString(cursor4.getColumnIndex("groupname"));
                String dtitle = cursor4.getString(cursor4.getColumnIndex("dtitle"));
                String churchname = cursor4.getString(cursor4.getColumnIndex("chname"));

                // Duty rows carry no last flag, unlike preacher rows, so the adapter has no
                // final-row handling for them.
                officersHandbookItemList.add(new OfficersHandbookItem(3, id, icon_img, name, duty, groupname, dtitle, churchname));
            }
            cursor4.close();
            // The adapter keeps a reference to this same list, so a position in the click listener
            // below points at the row the adapter drew there.
            officersHandbookAdapter = new OfficersHandbookAdapter(this, officersHandbookItemList);
            officersHandbookAdapter.notifyDataSetChanged();

            listView.setAdapter(officersHandbookAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // No header views are added, so position indexes the item list directly. Only
                    // duty (3) and preacher (2) rows start SubDetailActivity; other types do
                    // nothing. Duty rows send their id and preacher rows their mid, each along
                    // with the type so the detail screen can tell which key it received.
                    switch (officersHandbookItemList.get(position).getType()) {
                        case 3:
                            Intent intent = new Intent(SubListActivity.this, SubDetailActivity.class);
                            intent.putExtra("type", officersHandbookItemList.get(position).getType());
                            intent.putExtra("id", officersHandbookItemList.get(position).getId());
                            // With SINGLE_TOP, if SubDetailActivity is already on top of the task
                            // it is reused rather than stacked again.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            break;

                        case 2 :
                            Intent intent2 = new Intent(SubListActivity.this, SubDetailActivity.class);
                            intent2.putExtra("type", officersHandbookItemList.get(position).getType());
                            intent2.putExtra("mid", officersHandbookItemList.get(position).getMid());
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent2);
                            break;
                    }

                }
            });

            // The jump-to-top button starts hidden and is shown only by the scroll listener.
            fab2.hide();

            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // The action bar gets a shadow once the first row has scrolled off, and loses
                    // it again back at the top.
                    if (firstVisibleItem > 0)
                        actionBar.setElevation(10);
                    else
                        actionBar.setElevation(0);

                    // The button shows once the first visible row index passes 4, for example at
                    // index 5. The flag check makes show and the open animation run only on the
                    // crossing, not on every onScroll callback while the list stays scrolled down.
                    if (4 < firstVisibleItem)
                    {
                        if (onScroll_Flag != 0) {
                            fab2.show();
                            fab2.startAnimation(fab_open);
                        }
                        onScroll_Flag = 0;
                    }
                    else
                    {
                        if (onScroll_Flag != 1)
                        {
                            // Moving back to index 4 or lower runs the close animation once,
                            // guarded by the flag in the same way.
                            fab2.startAnimation(fab_close);
                        }

                        onScroll_Flag = 1;
                    }
                }
            });
            fab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the first row, which drops the first visible index to 0 so
                    // the next onScroll takes the close branch and removes the elevation.
                    listView.setSelection(0);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity; every other item gets the default handling.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
