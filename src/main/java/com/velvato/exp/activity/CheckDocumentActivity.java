/*
 * Shows the documents of one group, whose id comes from the intent as a string. On create it
 * requests page 0 with 15 items. The response entries are appended to a list that the adapter
 * shares, and the adapter is then notified to redraw. A tapped row is mapped back to its entry by
 * subtracting one header position.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.CheckDocAdapter;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.data.DocData;
import com.velvato.common.widget.xlistview.XListView;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDocumentActivity extends Activity implements XListView.IXListViewListener{
    private XListView xListView;
    private CheckDocAdapter docAdapter;
    /**
     * Created at field initialization and given to the adapter in initView. onSuccess appends to
     * this same instance, which is why notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<DocData> docDataArrayList=new ArrayList<DocData>();
    private long group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_document);
        MyApplication.getInstance().addActivity(this);
        // initView must run before getDocList, because the response callback uses docAdapter.
        initView();
        // The extra must hold a decimal number. A null or non-numeric value makes Long.parseLong
        // throw, which ends onCreate.
        group_id = Long.parseLong(getIntent().getStringExtra("groupID"));
        // It asks for page 0 with 15 items.
        getDocList(group_id, 0,15);
    }

    private void initView(){
        xListView=(XListView)findViewById(R.id.check_doc_xlist_view);
        docAdapter=new CheckDocAdapter(this, docDataArrayList);
        xListView.setAdapter(docAdapter);
        xListView.setXListViewListener(this);
        //监听XListView的条目的点击事件
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The offset of one assumes XListView puts a header row at position 0. A tap on
                // the header itself is ignored.
                if (position < 1) {
                    return;
                }
                // For example, position 3 reads index 2 of the list.
                DocData docData=docDataArrayList.get(position-1);
                int type=docData.getType();
                switch (type){
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void getDocList(long group_id,int page,int count){
        // The group id, page and count are appended as the gi, p and c query parameters.
        String url="https://api.service.example/exp/DocList.do?v=2.2.2&gi="+group_id+"&p="+page+"&c="+count;
        GStoneHttpClient client=new GStoneHttpClient();
        client.setEnableAuthorization(true);
        try {
            client.get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                  try {
                      //将JSONObject数据解析
                      JSONArray jsonArray=json.getJSONArray("s");
                      for (int i=0;i<jsonArray.length();i++){
                          DocData docData=new DocData();
                          JSONObject jo=(JSONObject)jsonArray.get(i);
                          docData.setType(jo.optInt("t"));
                          docData.setId(jo.optString("i"));
                          docData.setName(jo.optString("n"));
                          docData.setCreated_time(jo.optLong("ct"));
                          // Rows are appended, not replaced, so each successful call adds to the
                          // rows already shown.
                          docDataArrayList.add(docData);
                      }
                      docAdapter.notifyDataSetChanged();

                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                }

                @Override
                public void onFailure(int code, String description) {
                    // The server's description is shown as a long toast, using the application
                    // context.
                    ToastUtils.makeText(CheckDocumentActivity.this.getApplicationContext(), description, Toast.LENGTH_LONG);
                }
            },true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
