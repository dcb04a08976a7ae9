/*
 * Requests the device grading data over the app's socket, keeps the units from the reply and lists
 * their names; tapping a row opens the ranking screen for that unit. loadItems sends the request.
 * The answer comes back through handler, either as LOADALLDEVICEGRADE_OK with the JSON text in
 * msg.obj or as LOADALLDEVICEGRADE_INVALID. unitNames and unitIds are parallel lists, so index i
 * in both matches row position i. Pulling down sends the request again, and load-more is cleared
 * at once because one reply holds every unit.
 */
package com.welnovia.dust.zhhb.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;
import com.welnovia.dust.zhhb.app.MySocket;
import com.welnovia.dust.zhhb.device.ranking.Device_Rankeing_Activity;
import com.welnovia.dust.zhhb.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the units of the grading reply; tapping one opens its device ranking.
 */
public class Site_Activity extends AppCompatActivity {
    MyApplication app = null;
    private SwipeRefreshView mSwipeRefreshView;
    private List<String> unitNames = new ArrayList<>();
    private List<Integer> unitIds = new ArrayList<>();

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MySocket.LOADALLDEVICEGRADE_OK:
                    try {
                        JSONArray array = new JSONObject(msg.obj.toString()).getJSONArray("array");
                        // Both lists are cleared first so that a refresh replaces the rows instead
                        // of appending duplicates.
                        unitNames.clear();
                        unitIds.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject node = array.getJSONObject(i);
                            // Only nodes whose isnuit is non-zero become rows, so a row position
                            // need not match its index in the JSON array.
                            if (node.getInt("isnuit") != 0) {
                                unitNames.add(node.getString("name"));
                                unitIds.add(node.getInt("unitid"));
                            }
                        }
                        ListView listView = findViewById(R.id.lv);
                        listView.setAdapter(new ArrayAdapter<>(Site_Activity.this, android.R.layout.simple_list_item_1, unitNames));
                    } catch (Exception ex) {
                    }
                    // The spinner is stopped whether or not the reply parsed.
                    mSwipeRefreshView.setRefreshing(false);
                    break;
                case MySocket.LOADALLDEVICEGRADE_INVALID:
                    mSwipeRefreshView.setRefreshing(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.site_layout);
        app = (MyApplication) getApplication();

        findViewById(R.id.site_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ListView) findViewById(R.id.lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), Device_Rankeing_Activity.class);
                // The cast unboxes the Integer so the int overload of putExtra is used and the
                // value can be read back with getIntExtra.
                intent.putExtra("UnitID", (int) unitIds.get(position));
                intent.putExtra("UnitName", unitNames.get(position));
                startActivity(intent);
            }
        });

        mSwipeRefreshView = findViewById(R.id.srl);
        // With a page size of 20, load-more can only fire once the list holds at least 20 rows.
        mSwipeRefreshView.InitSet(20);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });
        mSwipeRefreshView.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // There is no paging here; the loading state is cleared right away so the footer
                // is removed.
                mSwipeRefreshView.setLoading(false);
            }
        });
        loadItems();
    }

    private void loadItems() {
        app.mySocket.LoadAllDeviceGrading(handler);
        // The spinner is shown after the request is sent, and the handler hides it on either
        // reply.
        mSwipeRefreshView.setRefreshing(true);
    }
}
