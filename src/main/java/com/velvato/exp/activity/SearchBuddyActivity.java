/*
 * Shows a searchable, pinyin-sorted list of contacts passed in by the launching intent, and either
 * returns the picked contact to the caller or opens an operation screen for it. onCreate reads the
 * extras, then initView sorts the list, wires the adapter, search box, cancel button and
 * item-click and scroll listeners, and finally opens the keyboard after a delay. Each change to
 * the search text runs filterData, which matches names by substring or pinyin prefix, hands the
 * adapter a new list and toggles the list and the no-result label. When the operation screen
 * returns RESULT_OK, deleteForUri removes that contact from the shared contactInfos list and
 * refreshes the display.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.CharacterParser;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.PinyinComparatorForAddressBook;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class SearchBuddyActivity extends Activity {
    /**
     * Request code for ContactsOperationActivity; onActivityResult acts only on this code.
     */
    private static final int CONTACTSOPERATIONCODE = 1;
    protected static final String TAG = SearchBuddyActivity.class.getSimpleName();

    private SortGroupMemberAdapter adapter;
    private ClearEditText           mClearEditText;
    private Context                 context;
    /**
     * Shared source list. initData replaces it with the intent's list, initView and deleteForUri
     * sort it in place, deleteForUri prunes it, and filterData reads it.
     */
    private List<ContactInfo>       contactInfos   = new ArrayList<ContactInfo>();

    /**
     * 汉字转换成拼音的类
     */

    private CharacterParser         characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */

    private PinyinComparatorForAddressBook        pinyinComparator;
    private TextView                tvNoRestult;
    /**
     * Last search text; stays null until the first text change.
     */
    private String                  search;
    private ListView                pListView;
    /**
     * Read from the intent; the value 1 switches item clicks to return-a-result mode, the same as
     * flag.
     */
    private int                     tag=-1;
    private TextView                tvCancel;
    boolean flag;//判断是否是筛选成员
    /**
     * Chooses which result shape an item click returns; it is -1 when the extra is absent, and no
     * case matches that.
     */
    int requestCode;

    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seacrch_buddys);
        context = this;
        // The window is sized to the full screen width and height and pinned to the top.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        getWindow().setGravity(Gravity.TOP);//android:gravity="top" 的属性来完成的
        getWindow().setLayout(AndroidUtil.getScreenWidth(this), AndroidUtil.getScreenHeight(this));
        // initData must run first because initView sorts and adapts contactInfos. openSoftBoard
        // runs last because it needs mClearEditText.
        initData();
        initView();
        openSoftBoard();

    }

    void openSoftBoard() {

        // The task runs once, 900 ms later, on the Timer's own thread rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Tools.openSoftKeyboard(mClearEditText);
            }
        }, 900);
    }

    private void initData() {
        // Unchecked cast of the "list" extra; the contacts are read from this key by default.
        contactInfos = (List<ContactInfo>) getIntent().getSerializableExtra("list");
        flag=getIntent().getBooleanExtra("flag", false);
        tag=getIntent().getIntExtra("tag", -1);
        requestCode=getIntent().getIntExtra("requestCode", -1);
        // When flag is set, the "metadata" extra replaces the list read above.
        if (flag) {
            contactInfos = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("metadata");
        }
    }

    private void initView() {

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparatorForAddressBook();

        // The adapter is given this same list object, so it shows it in sorted order.
        Collections.sort(contactInfos, pinyinComparator);

        adapter = new SortGroupMemberAdapter(context, contactInfos);
        pListView = (ListView) findViewById(R.id.search_contact_phone_psl);
        pListView.setAdapter(adapter);

        tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);

        mClearEditText = (ClearEditText) findViewById(R.id.search_contacts_et);

        tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏输入法
                AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);
                finish();
            }

        });

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is made visible on every change; filterData hides it again when the
                // text becomes empty.
                pListView.setVisibility(View.VISIBLE);
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                search = s.toString();
                filterData(search);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);

                // Result mode. Codes 4 and 5 return a one-element list holding the contact's
                // usr_uri under "selectLinkman". Code 100 returns the whole ContactInfo. Both use
                // -1, the value of Activity.RESULT_OK, and finish. For any other code only the
                // keyboard is hidden and the screen stays open.
                if(flag||tag==1){
                    Intent data = new Intent();
                    switch (requestCode) {
                    case 4:
                    case 5:

                        ContactInfo contactInfo1 = adapter.getClickedItem(position);
                        String selectLinkman1 = contactInfo1.getUsr_uri();
                        ArrayList<String> selectL = new ArrayList<String>();
                        selectL.add(selectLinkman1);
                        data.putStringArrayListExtra("selectLinkman", selectL);

                        setResult(-1, data);
                        finish();
                        break;
                    case 100:
                        ContactInfo contactInfo2 = adapter.getClickedItem(position);
                        data.putExtra("ContactInfo", contactInfo2);
                        setResult(-1, data);
                        finish();
                        break;

                    default:
                        break;
                    }

                }
                else{
                        // Browse mode: the clicked contact is opened instead of being returned.
                        gotoContactsOperationActivity(adapter.getClickedItem(position));
                  }

            }
        });
        scrollHandler();
    }


    private void gotoContactsOperationActivity(final ContactInfo groupMember) {
        // A usr_uri starting with "e" has the rest parsed as an int, e.g. "e42" gives 42 for
        // gotoLawyerActivity. Integer.parseInt throws NumberFormatException if the rest is not a
        // decimal integer.
        if (groupMember.getUsr_uri().startsWith("e")) {
            IntentUtils.gotoLawyerActivity(this, Integer.parseInt(groupMember.getUsr_uri().substring(1)));
        } else {
            Intent intent = new Intent(context, ContactsOperationActivity.class);
            intent.putExtra("ContactInfo", groupMember);
            // Started for a result so that deleteForUri can drop the contact when the operation
            // screen reports RESULT_OK.
            startActivityForResult(intent, CONTACTSOPERATIONCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CONTACTSOPERATIONCODE:
                deleteForUri(data);
                break;
            }
        }
    }

    private void deleteForUri(Intent data) {
        // Every entry whose usr_uri equals the returned uri is removed, duplicates included, and a
        // missing uri removes nothing. Matches are collected first and removed afterwards so the
        // list is not changed while it is being iterated.
        String uri = data.getStringExtra("uri");
        List<ContactInfo> deleteList = new ArrayList<ContactInfo>();
        for (ContactInfo contactInf : contactInfos) {
            if (uri != null && uri.equals(contactInf.getUsr_uri())) {
                deleteList.add(contactInf);
            }
        }
        contactInfos.removeAll(deleteList);
        // Resorted before being handed back to the adapter.
        Collections.sort(contactInfos, pinyinComparator);
        // While a search text is active, or once the list is empty, the filter reruns so the list
        // keeps showing only the matches.
        adapter.updateListView(contactInfos);
        if (contactInfos.size() == 0 || !TextUtils.isEmpty(search)) {
            filterData(search);
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

        // An empty or null filter shows the full list, but both the list view and the no-result
        // label are hidden. Here filterDateList is contactInfos itself, so the sort below reorders
        // the shared list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactInfos;
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.GONE);
        } else {
            filterDateList.clear();

            for (ContactInfo sortModel : contactInfos) {
                String name = sortModel.getName();
                // A contact matches if its name contains the text anywhere or its pinyin begins
                // with it; both tests are case-sensitive. For example, "li" matches a name whose
                // pinyin starts with "li" even when the name has no Latin letters.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.converterToPinYin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }

        }
        // 根据a-z进行排序
        Log.e("BUG", "filterDateList=" + filterDateList.size());
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);

        // No matches while contacts exist hides the list and shows the label. Any match hides the
        // label and leaves the list as onTextChanged set it. A non-empty search over an empty
        // contact list shows the label. An empty search over an empty list matches no branch, so
        // the label stays hidden.
        if (filterDateList.size() == 0 && !contactInfos.isEmpty()) {
            pListView.setVisibility(View.INVISIBLE);
            tvNoRestult.setVisibility(View.VISIBLE);
        } else if (filterDateList.size() > 0) {
            if (tvNoRestult.getVisibility() == View.VISIBLE) {
                tvNoRestult.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(filterStr) && contactInfos.isEmpty()) {
            if (tvNoRestult.getVisibility() == View.GONE) {
                tvNoRestult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据键盘高度调整列表和无结果提示的底部边距
     */
    public void displayHandler() {
        if (context != null) {
            // Registers a one-time layout listener that estimates the keyboard height and moves
            // the bottom margins of the list and the label.
            final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = contentView.getRootView().getHeight(); // 屏幕高度
                    // Root height minus the visible frame height. For example, a root of 1920 and
                    // a frame from 0 to 1200 gives 720, which counts as the keyboard being shown.
                    int heightDifference = screenHeight - (r.bottom - r.top); // 键高度
                    // Differences under 100 pixels count as the keyboard being hidden.
                    if (heightDifference < 100) {
                        LogUtil.d(TAG, "hide");
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                        lp.setMargins(0, 0, 0, 0);
                        // Only the visible one of label or list gets its margins reset.
                        if (tvNoRestult.getVisibility() == View.VISIBLE) {
                            tvNoRestult.setLayoutParams(lp);
                        } else {
                            pListView.setLayoutParams(lp);
                        }
                    } else {
                        LogUtil.d(TAG, "show");
                        LogUtil.d(TAG, "heightDifference=" + heightDifference);
                        if (heightDifference > 0) {
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                            // Both views get a bottom margin equal to the keyboard height so their
                            // content stays above it.
                            lp.setMargins(0, 0, 0, heightDifference);
                            tvNoRestult.setLayoutParams(lp);
                            pListView.setLayoutParams(lp);
                        }
                    }

                    // The listener removes itself after its first callback, so each call to
                    // displayHandler adjusts the layout only once.
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Holds whatever list updateListView last received, either contactInfos itself or a filtered
     * copy, so click positions index that current list.
     */
    public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer{

        private List<ContactInfo> list = null;

        private Context mContext;

        public SortGroupMemberAdapter(Context mContext, List<ContactInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         * 
         * @param list
         */

        public void updateListView(List<ContactInfo> list) {
            // Only the reference is swapped; later changes to the passed list show up after the
            // next notify.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        /**
         * Same lookup as getItem, but typed, for the click handlers.
         */
        public  ContactInfo getClickedItem(int position) {
            return list.get(position);
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;

            // Inflates a row once and caches its child views in a ViewHolder; recycled rows reuse
            // the cached views.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_phone_contacts_item2, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.phone_title);
                viewHolder.civPhoneAvator = (SimpleDraweeView) view.findViewById(R.id.civ_phone_contacts);
                viewHolder.addCertifyFl = (FrameLayout) view.findViewById(R.id.add_certify_fl);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Tags the avatar with the row position.
            viewHolder.civPhoneAvator.setTag(position);

            if (list.size() > 0) {
                final ContactInfo groupMember = list.get(position);
                int type = groupMember.getType();

                // Type 0 shows the bare name; types 1 to 3 each append a fixed suffix to the name.
                switch (type) {
                case 0:
                    viewHolder.tvTitle.setText(groupMember.getName());
                    break;
                case 1:

                    viewHolder.tvTitle.setText(groupMember.getName() + "律师");

                    break;
                case 2:
                    viewHolder.tvTitle.setText(groupMember.getName() + "会计师");
                    break;

                case 3:
                    viewHolder.tvTitle.setText(groupMember.getName() + "保荐人");
                    break;
                }

                // Reset before the check because rows are recycled; only certification status 2
                // shows the badge.
                viewHolder.addCertifyFl.setVisibility(View.GONE);

                if (groupMember.getCertifiStatus() == 2) {
                    viewHolder.addCertifyFl.setVisibility(View.VISIBLE);
                }
                // Loads the avatar from a URI built by GstoneUtil.getHeadUri from the contact's
                // head path.
                viewHolder.civPhoneAvator.setImageURI(GstoneUtil.getHeadUri(groupMember.getHeadPath()));
            }

            return view;

        }

        final class ViewHolder {
            SimpleDraweeView civPhoneAvator;
            TextView tvTitle;
            TextView tvPhoneNumber;
            FrameLayout addCertifyFl;
        }


        @Override
        public int getSectionForPosition(int position) {

            // Returns the character code of the first sort letter exactly as stored, without
            // changing its case.
            return list.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan for the first row whose upper-cased first sort letter equals section; -1
            // if none. For example, section 66 ('B') returns the first row whose sort letters
            // begin with "b" or "B".
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section labels are supplied.
            return null;
        }
    }

    private void scrollHandler() {
        pListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a drag started by touch hides the keyboard; fling and idle states are
                // ignored.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    // 关闭输入法
                    AndroidUtil.setInputmethodHide(SearchBuddyActivity.this, mClearEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

}
