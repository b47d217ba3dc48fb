/*
 * Search screen over the local handbook database. searchText() splits the typed query, runs up to
 * three queries (churches, preachers, duty holders), and fills officersHandbookItemList with a
 * leading item, section headers and result rows. adapter() then binds a fresh adapter over that
 * list and saves the query to the "searchText" preference. onCreateView re-runs the saved query
 * quietly when the field is empty. Tapping a row opens SubListActivity for a church or
 * SubDetailActivity for a person. The static context, imm and searchText fields let the static
 * keyboard helpers run, but only after onAttach and onCreateView have set them.
 */
package org.talnemex.www.address_duty.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.talnemex.www.address_duty.R;
import org.talnemex.www.address_duty.activities.MainActivity;
import org.talnemex.www.address_duty.activities.SubDetailActivity;
import org.talnemex.www.address_duty.activities.SubListActivity;
import org.talnemex.www.address_duty.adapters.OfficersHandbookAdapter;
import org.talnemex.www.address_duty.db.DBHandler;
import org.talnemex.www.address_duty.models.OfficersHandbookItem;
import org.talnemex.www.address_duty.utils.BackPressEditText;
import org.talnemex.www.address_duty.utils.Icon_Manager;
import org.talnemex.www.address_duty.utils.Utils;

public class SearchFragment extends Fragment {

    View rootView;
    /**
     * Static, so every instance shares the context of whichever instance attached most recently.
     */
    static Context context;
    Icon_Manager iconManager;
    MainActivity mainActivity;

    ArrayList<OfficersHandbookItem> officersHandbookItemList;
    OfficersHandbookAdapter officersHandbookAdapter;
    DBHandler dbHandler;
    SQLiteDatabase db;

    /**
     * 0 while the list is scrolled past row 4, 1 otherwise. It starts at 0, so the first onScroll
     * near the top runs fabAnimClose once.
     */
    int onScroll_Flag;
    ListView listView;
    static InputMethodManager imm;
    TextView searchButton;
    /**
     * Static so hideKeyboard and showKeyboard can reach the field; both dereference it unchecked,
     * so they must not run before onCreateView.
     */
    static BackPressEditText searchText;
    Animation fab_open, fab_close;
    View shadow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SearchFragment.context = context;
        // The host must be a MainActivity; the cast throws ClassCastException otherwise.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_layout, container, false);
        shadow = rootView.findViewById(R.id.shadow);
        searchText = rootView.findViewById(R.id.searchText);
        // Relies on context already being set by onAttach, which the fragment lifecycle runs
        // before onCreateView.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchButton = rootView.findViewById(R.id.searchButton);
        // Every view made gets the icon typeface; the manager is made once per instance.
        if (iconManager == null) {
            iconManager = new Icon_Manager();
        }
        searchButton.setTypeface(Icon_Manager.get_icons("fonts/Simple-Line-Icons.ttf", rootView.getContext()));
        listView = rootView.findViewById(R.id.listView);
        officersHandbookItemList = new ArrayList<>();
        dbHandler = DBHandler.openDB(context);
        db = dbHandler.getWritableDB();
        // With an empty field, the query saved by adapter() is restored and re-run in mode 2,
        // which shows no warnings. adapter() binds even when nothing matched. If the saved text is
        // under two characters, the fresh list stays empty.
        if(searchText.getText().toString().equals("")) {
            searchText.setText(Utils.getStringPref(context, "searchText", ""));
            searchText(2);
            adapter();
            // Puts the cursor after the restored text.
            searchText.setSelection(searchText.length());
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binds a new adapter only when the search found something; on failure the
                // previous adapter and its list stay in place.
                if (searchText(1)) {
                    hideKeyboard();
                    adapter();
                }
            }
        });
        /**
         * 엔터버튼 눌렀을 때 리스너
         */
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchText(1)) {
                    adapter();
                }
                // Returns true for every editor action, so the action counts as handled even when
                // the search fails.
                return true;
            }
        });

        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)v).setCursorVisible(true);
                searchText.requestFocus();
            }
        });

        /**
         * EditText 백버튼 눌렀을 때 취급하는 이벤트
         */
        searchText.setOnBackPressListener(onBackPressListener);

        /**
         * 엔터, 키입력 대기 상태일 때 리스트를 터치 하면 키보드 내리기
         */
        listView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent me){
                // Reacts only to the first touch; returning false lets the list still scroll and
                // handle clicks.
                if(me.getAction()==MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows (type 0) and the leading type 6 row match no branch, so tapping them
                // does nothing.
                int type = officersHandbookItemList.get(position).getType();
                Intent intent;
                if(type == 1){
                    intent = new Intent(context.getApplicationContext(), SubListActivity.class);
                    intent.putExtra("chId", officersHandbookItemList.get(position).getChId());
                    intent.putExtra("churchname", officersHandbookItemList.get(position).getChurchname());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if(type == 2) {
                    intent = new Intent(context.getApplicationContext(), SubDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("mid", officersHandbookItemList.get(position).getMid());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if(type == 3) {
                    intent = new Intent(context.getApplicationContext(), SubDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", officersHandbookItemList.get(position).getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        // The button starts hidden; the scroll listener shows it only after the list passes row 4.
        mainActivity.fabHide();
        // 리스트뷰 스크롤 다운 리스너
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The shadow appears as soon as row 0 is no longer the first visible row.
                if(firstVisibleItem > 0) {
                    shadow.setVisibility(View.VISIBLE);
                } else {
                    shadow.setVisibility(View.INVISIBLE);
                }
                // Animations run only when the flag changes. Scrolling so that row 5 is first sets
                // 0 and opens the button once; returning to row 4 sets 1 and closes it once.
                if (4 < firstVisibleItem) {
                    //스크롤 다운
                    if (onScroll_Flag != 0) {
                        mainActivity.fabShow();
                        mainActivity.fabAnimOpen();
                    }
                    onScroll_Flag = 0;
                } else {
                    if (onScroll_Flag != 1) {
                        mainActivity.fabAnimClose();
                    }
                    //스크롤 업
                    onScroll_Flag = 1;
                }
            }
        });
        return rootView;
    }

    public void replace(){
        // Redraws the visible rows from the current adapter without rebuilding the list.
        listView.invalidateViews();
    }

    public void resetListViewTop(){
        listView.setSelection(0);
    }

    /**
     * On back from the field, only the cursor is hidden; the focused view inside searchText is
     * cast to EditText.
     */
    private BackPressEditText.OnBackPressListener onBackPressListener = new BackPressEditText.OnBackPressListener() {
        @Override
        public void onBackPress() {
            ((EditText)searchText.findFocus()).setCursorVisible(false);
        }
    };

    /**
     * A no-op unless imm is set and searchText currently holds the focus.
     */
    public static void hideKeyboard(){
        View v = searchText.findFocus();
        if(imm != null && v != null) {
            ((EditText)v).setCursorVisible(false);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the keyboard only while fewer than two characters are typed: "a" opens it, "ab" does
     * not.
     */
    public static void showKeyboard(){
        View v = searchText.findFocus();
        if(imm != null && v != null && searchText.getText().toString().length() < 2) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds a new adapter over the same list object, then stores the current field text so the
     * next onCreateView can restore it.
     */
    public void adapter(){
        officersHandbookAdapter = new OfficersHandbookAdapter(context, officersHandbookItemList);
        officersHandbookAdapter.notifyDataSetChanged();
        listView.setAdapter(officersHandbookAdapter);
        String str = searchText.getText().toString();
        Utils.setStringPref(context, "searchText", str);
    }

    /**
     * Mode 1 is a user-triggered search and may warn by toast; any other mode stays silent.
     * Returns true only when at least one of the three queries returned rows.
     */
    public boolean searchText(int mode) {
        boolean flag;
        String str = searchText.getText().toString();
        // Only the first space-separated word must have 2 or more characters. A leading space
        // makes arrStr[0] empty, so " ab" fails here. An empty string still yields one element;
        // spaces alone yield none.
        String[] arrStr = str.split(" ");
        // Only the first word is checked: "ab" passes, while "a" and " ab" fall through to the
        // branches at the end.
        if(arrStr.length > 0 && arrStr[0].length() > 1) {
            String sql = "";
            officersHandbookItemList.clear();
            String chIdList = "";
            int n = 0;
            int preacherIndex = 0;
            // For words longer than two characters, every 교회 in the word is removed, so "ab교회"
            // searches as "ab". A two-character word is kept whole.
            String word = (arrStr[0].length() > 2 ? arrStr[0].replace("교회", "") : arrStr[0]);
            // This type 6 item always leads the list, even when no row matches.
            officersHandbookItemList.add(new OfficersHandbookItem(6));
            // In SQL, NULL != '1' is not true, so churches whose security is NULL are excluded
            // along with those set to '1'.
            String sql1 = "select * from addresschurch where (name like ? or name_kor like ?) and security != '1' ";
            Cursor cur1 = db.rawQuery(sql1, new String[]{"%" + word + "%", "%" + word + "%"});
            // Church header and rows appear only for one-word queries; with more words, the church
            // matches feed chIdList alone.
            if(arrStr.length == 1 && cur1.getCount() > 0)
                officersHandbookItemList.add(new OfficersHandbookItem(0, "교회", cur1.getCount()));
            while (cur1.moveToNext()) {
                String churchname = cur1.getString(cur1.getColumnIndex("name"));
                String address = cur1.getString(cur1.getColumnIndex("address"));
                String chId = cur1.getString(cur1.getColumnIndex("chId"));
                // Collects every matched chId as a comma list, e.g. "c1,c2", used later to filter
                // duty holders.
                chIdList += ((n == 0) ? "" : ",") + chId;
                n++;
                if(arrStr.length == 1) {
                    // The last argument is true only for the final church row, when n reaches the
                    // cursor count.
                    officersHandbookItemList.add(new OfficersHandbookItem(1, churchname, address, chId, n == cur1.getCount()));
                }
            }
            String sql2 = "";
            String[] args2 = null;
            // With one word it searches preacher names. With two or more, the first word must
            // match chname and the second name_kr, and later words are ignored.
            if(arrStr.length == 1) {
                sql2 = "and name_kr like ?";
                args2 = new String[]{"%" + word + "%"};
            } else if(arrStr.length > 1) {
                sql2 = "and chname like ? and name_kr like ?";
                args2 = new String[]{"%" + word + "%", "%" + arrStr[1] + "%"};
            }
            // Only enabled preachers are listed, ordered by duty text, then sort_num numerically,
            // then appointday text.
            sql = "select * from addresspreacher where enable='1' " + sql2 + " " +
                    "order by duty ASC, sort_num ASC, appointday ASC";
            Cursor cur2 = db.rawQuery(sql, args2);
            if(cur2.getCount() > 0)
                officersHandbookItemList.add(new OfficersHandbookItem(0, "전도인", cur2.getCount()));
            while (cur2.moveToNext()) {
                Drawable drawable;
                String img = cur2.getString(cur2.getColumnIndex("img"));
                // The file name is taken from the last slash on, so "a/b/p.jpg" gives "/p.jpg",
                // which is appended to the local preacher folder. A path with no slash, or one
                // only at index 0, gets the white placeholder.
                int index = img.lastIndexOf("/");
                if(index > 0) {
                    String imgName = img.substring(index);
                    Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getContext()) + "/Android2/data/officershandbook/zipFile/preacher" + imgName);
                    drawable = new BitmapDrawable(bm);
                } else {
                    drawable = getResources().getDrawable(R.drawable.white);
                }
                String mid = cur2.getString(cur2.getColumnIndex("mid"));
                String name_kr = cur2.getString(cur2.getColumnIndex("name_kr"));
                String duty_title = cur2.getString(cur2.getColumnIndex("duty_title"));
                String duty_level = cur2.getString(cur2.getColumnIndex("duty_level"));
                String chname = cur2.getString(cur2.getColumnIndex("chname"));
                // Counts rows so the final preacher row is flagged as last.
                preacherIndex++;

                officersHandbookItemList.add(new OfficersHandbookItem(2, mid, drawable, name_kr, duty_title, duty_level, chname, preacherIndex == cur2.getCount()));
            }

            String sql3 = "";
            String[] args3 = null;
            if(arrStr.length == 1) {
                sql3 = "and (name like ? or dtitle like ? or groupname like ?)";
                args3 = new String[]{"%" + word + "%", "%" + word + "%", "%" + word + "%"};
            } else if(arrStr.length > 1) {
                // A multi-word query limits duty rows to churches matched by the first word,
                // splicing chIdList into the SQL text, and matches the second word against name,
                // dtitle or groupname.
                sql3 = "and chid IN (" + chIdList + ") and (name like ? or dtitle like ? or groupname like ?)";
                args3 = new String[]{"%" + arrStr[1] + "%", "%" + arrStr[1] + "%", "%" + arrStr[1] + "%"};
            }
            // Rows with gCode '0' are listed whatever their enable value.
            sql = "select * from addressduty where (gCode = '0' or enable = '1') " +
                    sql3 + " order by insort ASC, group_sort_num ASC";

            Cursor cur3 = db.rawQuery(sql, args3);
            if(cur3.getCount() > 0)
                officersHandbookItemList.add(new OfficersHandbookItem(0, "임원", cur3.getCount()));
            while (cur3.moveToNext()) {
                Drawable drawable;
                String img = cur3.getString(cur3.getColumnIndex("img"));
                int index = img.lastIndexOf("/");
                if(index > 0) {
                    String imgName = img.substring(index);
                    Bitmap bm = BitmapFactory.decodeFile(Utils.getRootDirPath(getContext()) + "/Android2/data/officershandbook/zipFile/duty" + imgName);
                    drawable = new BitmapDrawable(bm);
                } else {
                    drawable = getResources().getDrawable(R.drawable.white);
                }
                String id = cur3.getString(cur3.getColumnIndex("id"));
                String name = cur3.getString(cur3.getColumnIndex("name"));
                String duty = cur3.getString(cur3.getColumnIndex("duty"));
                String groupname = cur3.getString(cur3.getColumnIndex("groupname"));
                String dtitle = cur3.getString(cur3.getColumnIndex("dtitle"));
                String chname = cur3.getString(cur3.getColumnIndex("chname"));

                officersHandbookItemList.add(new OfficersHandbookItem(3, id, drawable, name, duty, groupname, dtitle, chname));
            }

            // Church matches count even in multi-word searches, where no church rows were listed.
            // So a first word matching a church yields true even when the list holds only the
            // leading item.
            flag = cur1.getCount() + cur2.getCount() + cur3.getCount() != 0;
            cur1.close();
            cur2.close();
            cur3.close();
            if(!flag)
                Toast.makeText(context, "검색 내용이 없습니다.", Toast.LENGTH_LONG).show();
            else
                hideKeyboard();
        } else if(mode == 1 && str.length() < 2) {
            Toast.makeText(getActivity(), "2글자 이상 검색 가능합니다!", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if(mode == 1 && str.length() > 1) {
            Toast.makeText(getActivity(), "교회명을 정확히 입력해 주세요!", Toast.LENGTH_SHORT).show();
            flag = false;
        } else {
            // Mode 2 with a short query: no toast, and the list keeps its previous contents.
            flag = false;
        }
        return flag;
    }
}
