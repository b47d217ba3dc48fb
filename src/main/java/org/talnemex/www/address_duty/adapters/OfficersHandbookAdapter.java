/*
 * Turns the mixed row list built by SubListActivity into views for a ListView, choosing a layout
 * from each row's type number and filling it from that row's getters. The type number itself is
 * returned as the view type, and seven view types are declared, so the list only hands back a
 * recycled view of the same type. For that reason the layout is chosen only when inflating, while
 * binding runs on every call. Address, homepage and phone rows attach click handlers that open a
 * web map page, MapViewActivity, a browser or the dialer. Text that is blank or holds the literal
 * string "null" is treated as absent, and its section is hidden.
 */
package org.talnemex.www.address_duty.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.activities.MapViewActivity;
import org.talnemex.www.address_duty.models.OfficersHandbookItem;
import org.talnemex.www.address_duty.utils.Icon_Manager;
import org.talnemex.www.address_duty.utils.Utils;

public class OfficersHandbookAdapter extends BaseAdapter
{
    /**
     * These constants match the type numbers stored in each row, so they must stay in step with
     * the values the activity passes to the row constructor.
     */
    private static final int ITEM_VIEW_TYPE_TITLE = 0;
    private static final int ITEM_VIEW_TYPE_CHURCH = 1;
    private static final int ITEM_VIEW_TYPE_PREACHER = 2;
    private static final int ITEM_VIEW_TYPE_DUTY = 3;
    private static final int ITEM_VIEW_TYPE_ADDRESS = 4;
    private static final int ITEM_VIEW_TYPE_PHONE = 5;
    private static final int ITEM_VIEW_TYPE_LINE = 6;
    /**
     * One more than the highest type number; ListView requires every view type to be below this
     * count.
     */
    private static final int ITEM_VIEW_TYPE_MAX = 7;

    Context context;
    LayoutInflater mInflater;
    private ArrayList<OfficersHandbookItem> officersHandbookItemList;

    public OfficersHandbookAdapter(Context c, ArrayList<OfficersHandbookItem> data)
    {
        context = c;
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The caller's list is kept by reference, so rows the caller adds appear after
        // notifyDataSetChanged.
        officersHandbookItemList = data;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns the stored type unchanged, so every row's type must lie between 0 and 6 to stay
        // within getViewTypeCount.
        return officersHandbookItemList.get(position).getType();
    }

    @Override
    public int getViewTypeCount()
    {
        return ITEM_VIEW_TYPE_MAX;
    }

    @Override
    public int getCount()
    {
        return officersHandbookItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return officersHandbookItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id; rows have no stable ids of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Inflation happens only when there is nothing to recycle. Because the list recycles
        // within a view type, a reused view already has the layout matching this row.
        if (convertView == null) {
            int layout = 0;
            switch(getItemViewType(position)) {
                case ITEM_VIEW_TYPE_TITLE:
                    layout = R.layout.title_item_view;
                    break;
                case ITEM_VIEW_TYPE_PREACHER:
                    layout = R.layout.preacher_item_view;
                    break;
                case ITEM_VIEW_TYPE_DUTY:
                    layout = R.layout.duty_item_view;
                    break;
                case ITEM_VIEW_TYPE_ADDRESS:
                    layout = R.layout.address_item_view;
                    break;
                case ITEM_VIEW_TYPE_PHONE:
                    layout = R.layout.phone_item_view;
                    break;
                case ITEM_VIEW_TYPE_CHURCH:
                    layout = R.layout.church_item_view;
                    break;
                case ITEM_VIEW_TYPE_LINE:
                    layout = R.layout.line_item_view;
                    break;

            }

            // Inflating against parent without attaching gives the view the parent's layout
            // params, while the ListView adds it itself.
            convertView = mInflater.inflate(layout, parent, false);
        }


        int viewType = getItemViewType(position);

        // Binding runs for both new and recycled views, so every value that can differ between
        // rows, including visibility, is set on each call.
        switch(viewType)
        {
            case ITEM_VIEW_TYPE_TITLE:
                TextView listcategoryTV = convertView.findViewById(R.id.category);
                TextView listcategoryCountTV = convertView.findViewById(R.id.cnt);

                listcategoryTV.setText(officersHandbookItemList.get(position).getCategory());

                // The count is turned into text by concatenation, because an int passed straight
                // to setText is read as a resource id.
                listcategoryCountTV.setText(officersHandbookItemList.get(position).getCnt()+"");
                break;

            case ITEM_VIEW_TYPE_CHURCH:
                TextView type3 = convertView.findViewById(R.id.type);
                TextView churchname = convertView.findViewById(R.id.churchname);
                TextView address = convertView.findViewById(R.id.address);
                TextView chIdTV = convertView.findViewById(R.id.chId);
                LinearLayout churchLL = convertView.findViewById(R.id.churchLL);

                // The type field gets a fixed marker for each row kind: 1 for church, 2 for
                // preacher, 3 for duty.
                type3.setText("1");

                churchname.setText(officersHandbookItemList.get(position).getChurchname());

                String church_address = officersHandbookItemList.get(position).getAddress();
                // A blank or literal "null" address is shown as a single space instead of the raw
                // value.
                if( church_address.trim().equals("") || church_address.equals("null"))
                    address.setText(" ");
                else
                    address.setText(church_address);

                chIdTV.setText(officersHandbookItemList.get(position).getChId());

                // Both branches set visibility because a recycled view may come from a row with
                // the opposite flag.
                if (officersHandbookItemList.get(position).getLast())
                    churchLL.setVisibility(View.GONE);
                else
                    churchLL.setVisibility(View.VISIBLE);
                break;

            case ITEM_VIEW_TYPE_PREACHER:
                TextView type2 = convertView.findViewById(R.id.type);
                ImageView img = convertView.findViewById(R.id.img);
                TextView name2 = convertView.findViewById(R.id.name);
                TextView mid = convertView.findViewById(R.id.mid);
                TextView appoint = convertView.findViewById(R.id.duty_title);
                TextView duty = convertView.findViewById(R.id.duty_level);
                TextView churchname2 = convertView.findViewById(R.id.churchname);
                LinearLayout lineLL = convertView.findViewById(R.id.lineLL);

                type2.setText("2");
                // The drawable is either a decoded image or the white placeholder chosen by the
                // activity.
                img.setImageDrawable(officersHandbookItemList.get(position).getImg());
                mid.setText(officersHandbookItemList.get(position).getMid());
                name2.setText(officersHandbookItemList.get(position).getName());

                appoint.setText(officersHandbookItemList.get(position).getDuty_title());
                duty.setText(officersHandbookItemList.get(position).getDuty_level());
                churchname2.setText(officersHandbookItemList.get(position).getChurchname());
                // Only the row the activity flagged as last hides lineLL. VISIBLE is set again
                // explicitly because a recycled view may have come from a last row.
                if (officersHandbookItemList.get(position).getLast())
                    lineLL.setVisibility(View.GONE);
                else
                    lineLL.setVisibility(View.VISIBLE);
                break;

            case ITEM_VIEW_TYPE_DUTY :
                TextView type = convertView.findViewById(R.id.type);
                ImageView img2 = convertView.findViewById(R.id.img);
                TextView name = convertView.findViewById(R.id.name);
                TextView id = convertView.findViewById(R.id.id);
                TextView duty2 = convertView.findViewById(R.id.duty);
                TextView groupname = convertView.findViewById(R.id.groupname);
                TextView dtitle = convertView.findViewById(R.id.dtitle);
                TextView churchname3 = convertView.findViewById(R.id.churchname);

                type.setText("3");
                img2.setImageDrawable(officersHandbookItemList.get(position).getImg());

                name.setText(officersHandbookItemList.get(position).getName());
                id.setText(officersHandbookItemList.get(position).getId());
                duty2.setText(officersHandbookItemList.get(position).getDuty());

                String str_groupname = officersHandbookItemList.get(position).getGroupname();
                // Only the literal "null" hides the group name; an empty string still leaves the
                // field visible, just with no text.
                if (str_groupname.equals("null"))
                    groupname.setVisibility(View.GONE);
                else
                {
                    groupname.setVisibility(View.VISIBLE);
                    groupname.setText(str_groupname);
                }
                dtitle.setText(officersHandbookItemList.get(position).getDtitle());
                churchname3.setText(officersHandbookItemList.get(position).getChurchname());
                break;
            case ITEM_VIEW_TYPE_ADDRESS:
                final LinearLayout addressLL = convertView.findViewById(R.id.addressLL);
                LinearLayout homepageLL = convertView.findViewById(R.id.homepageLL);
                final TextView tv_address = convertView.findViewById(R.id.address);
                final TextView tv_homepage = convertView.findViewById(R.id.homepage);
                TextView mapfontsicon = convertView.findViewById(R.id.mapfontsicon);
                TextView internetfontsicon = convertView.findViewById(R.id.internetfontsicon);
                TextView map_name = convertView.findViewById(R.id.map_name);

                // Declared final so the click listeners created below can still read it after
                // getView returns.
                final String chId = officersHandbookItemList.get(position).getChId();

                String str_zipcode = officersHandbookItemList.get(position).getZipcode();

                // The zip code gets a trailing space only when it is present: "12345" and "Main
                // St" join as "12345 Main St". Otherwise the address stands alone.
                if (str_zipcode.trim().equals("") || str_zipcode.equals("null"))
                    str_zipcode = "";
                else
                    str_zipcode = str_zipcode + " ";

                final String str_address = officersHandbookItemList.get(position).getAddress();
                // When the address is absent, the whole address block is hidden and neither click
                // listener is set during this bind.
                if( str_address.trim().equals("") || str_address.equals("null"))
                    addressLL.setVisibility(View.GONE);
                else
                {
                    addressLL.setVisibility(View.VISIBLE);
                    // The map icon is a glyph in an icon font, so the typeface must be applied for
                    // it to render as a symbol.
                    mapfontsicon.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", context));

                    tv_address.setText(str_zipcode + str_address);
                    // Tapping the address text opens a web map page for this church id in whatever
                    // app handles ACTION_VIEW.
                    tv_address.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://map.church.example/?chId=" + chId);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            v.getContext().startActivity(intent);
                        }
                    });
                    // The row is captured here so the map listener reads its name and coordinates
                    // from this row rather than looking the position up later.
                    final OfficersHandbookItem church = officersHandbookItemList.get(position);
                    map_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), MapViewActivity.class);
                            intent.putExtra("name", church.getName());
                            intent.putExtra("lat", church.getLat());
                            intent.putExtra("lng", church.getLng());
                            v.getContext().startActivity(intent);
                        }
                    });
                }

                final String string_homepage = officersHandbookItemList.get(position).getHomepage();

                if( string_homepage.trim().equals("") || string_homepage.equals("null"))
                    homepageLL.setVisibility(View.GONE);
                else
                {
                    homepageLL.setVisibility(View.VISIBLE);
                    internetfontsicon.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", context));

                    tv_homepage.setText(string_homepage.replace("http://", ""));

                    tv_homepage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A result of "lose" from netWorkConnectState is taken to mean
                            // offline: a toast is shown and no browser is started.
                            if (Utils.internet.netWorkConnectState(v.getContext()).equals("lose"))
                                Toast.makeText(v.getContext(), "인터넷이 꺼져 있습니다!", Toast.LENGTH_LONG).show();
                            else
                                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(string_homepage)));
                        }
                    });

                }

                break;
            case ITEM_VIEW_TYPE_PHONE:
                final LinearLayout phone1LL = convertView.findViewById(R.id.phone1LL);
                final LinearLayout phone2LL = convertView.findViewById(R.id.phone2LL);
                final LinearLayout phoneFAXLL = convertView.findViewById(R.id.faxLL);

                TextView partname = convertView.findViewById(R.id.partname);
                TextView phone1img = convertView.findViewById(R.id.phone1img);
                final TextView phone1 = convertView.findViewById(R.id.tel1);

                TextView phone2img = convertView.findViewById(R.id.phone2img);
                final TextView phone2 = convertView.findViewById(R.id.tel2);

                TextView faximg = convertView.findViewById(R.id.faximg);
                TextView fax = convertView.findViewById(R.id.fax);

                partname.setText(officersHandbookItemList.get(position).getPartname());


        // Each number section is shown only when its value is neither blank nor the literal
        // "null". Otherwise its whole block is hidden.
        final String str_phone1 = officersHandbookItemList.get(position).getTel1();
        if( str_phone1.trim().equals("") || str_phone1.equals("null"))
            phone1LL.setVisibility(View.GONE);
        else
        {
            phone1LL.setVisibility(View.VISIBLE);
            phone1.setText(str_phone1);
            phone1img.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", context));
            phone1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The number is read back from the view at click time and its dashes are
                    // removed, so "02-123-4567" becomes "tel:021234567". ACTION_DIAL opens the
                    // dialer with the number filled in rather than placing the call.
                    String uri = "tel:" + phone1.getText().toString().replace("-", "");

                    v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
                }
            });
        }

        // The second number follows the same visibility and dialing rules as the first.
        final String str_phone2 = officersHandbookItemList.get(position).getTel2();

        if( str_phone2.trim().equals("") || str_phone2.equals("null"))
            phone2LL.setVisibility(View.GONE);
        else
        {
            phone2LL.setVisibility(View.VISIBLE);
            phone2.setText(str_phone2);

            phone2img.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", context));
            phone2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    String uri = "tel:" + phone2.getText().toString().replace("-", "");

                    v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
                }
            });
        }

                // The fax section follows the same visibility rule, but tapping it only shows a
                // notice and starts no dialer.
                final String str_fax = officersHandbookItemList.get(position).getFax();

        if( str_fax.trim().equals("") || str_fax.equals("null"))
            phoneFAXLL.setVisibility(View.GONE);
        else
        {
            phoneFAXLL.setVisibility(View.VISIBLE);
            fax.setText(str_fax);

            faximg.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", context));

            fax.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "Fax 번호 입니다.", Toast.LENGTH_LONG).show();
                }
            });
        }
                break;
            // Line rows need no binding; the inflated layout is shown as it is.
            case ITEM_VIEW_TYPE_LINE:
                break;
        }

        // Returns the view after binding, whether newly inflated or recycled.
        return convertView;
    }
}
