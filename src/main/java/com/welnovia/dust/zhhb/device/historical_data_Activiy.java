/*
 * Shows a device's historical sensor readings as line charts drawn by an ECharts page inside a
 * WebView. onCreate reads sn, sensor and type from the "Message" bundle extra and sets the end of
 * the window to the current time. initView loads the chart page from assets and, the first time
 * the page finishes loading, calls app.mySocket.ReadDeviceHistData. Replies come to handler as
 * what 81921 (data) or 81922 (failure). The handler turns the JSON reply into an EchartOption and
 * passes it to the page's JsoncreateChart function. The calendar button changes ReadEndDate and
 * sends the request again, and the zoom buttons call page script functions.
 */
package com.welnovia.dust.zhhb.device;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.MyApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class historical_data_Activiy extends AppCompatActivity {

    ProgressBar loadProg;
    private WebView chartshow_wb;
    /**
     * Makes sure the history request goes out only once, even if onPageFinished fires more than
     * once.
     */
    boolean HmltLoaOk=false;
    String DeviceSn;
    String SensorName;
    String TypeStr;
    String DeviceName;
    /**
     * End of the requested window. Each request formats it as "yyyy-MM-dd HH:mm:ss" and the chart
     * title formats it as "yyyy-MM-dd". It starts at the creation time and is replaced when a date
     * is picked.
     */
    Date   ReadEndDate;
    MyApplication app=null;
    /**
     * Counts reply parse failures that happen in a row. It is reset to 0 by a drawn reply or an
     * empty one.
     */
    int Repro=0;

    /**
     * Series colours are picked by item index modulo 8, so the ninth item (n=8) uses "#096" again.
     */
    String[] ItemColor={
          "#096",
          "#ffde33",
          "#ff9933" ,
          "#A020F0",
          "#87CEEB",
          "#5E2612",
          "#FF00FF",
          "#3D59AB",
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null) {
           getSupportActionBar().hide();
         }   //隐藏工具栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window Win = getWindow();
            Win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 0x80000000
            Win.setStatusBarColor(getResources().getColor(R.color.blue));
        }


        setContentView(R.layout.historical_data_layout_activity);
        app = (MyApplication) getApplication();

        // The caller must put sn, sensor and type inside a bundle stored under "Message", not as
        // top-level extras.
        Bundle extras = getIntent().getBundleExtra("Message");
        DeviceSn = extras.getString("sn");
        SensorName = extras.getString("sensor");
        TypeStr =  extras.getString("type");
        ReadEndDate=new Date(System.currentTimeMillis());
        initView();
    }
    /**
     * Returns a uniform int in [0, range), or 0 when range is zero or negative. A new Random is
     * created on each call.
     */
    public static int getNum(int range) {
        if (range > 0) {
            Random rand = new Random();
            return rand.nextInt(range);
        } else {
            return 0;
        }
    }


    /**
     * Draws a test chart without the server: 1000 x labels "0".."999" and three series, TSP, PM10
     * and PM2.5. Each series gets values from getNum(10000), so 0 to 9999.
     */
    void ShowData(){
        EchartOption option = new EchartOption();

        /*********set echart title*******/
        option.setTitle("我的测试数据" + " - "+real_time_data_Fragment.getDateStr(new Date(System.currentTimeMillis()),"yyyy-MM-dd"), 13);

        /****************add_legend******************/
        option.addLegend("TSP", "roundRect", "#096");
        option.addLegend("PM10", "roundRect", "#ffde33");
        option.addLegend("PM2.5", "roundRect", "#ff9933");


        /****************add_xAxis*****************/
        float[] testData=new float[1000];
        for (int n=0;n< testData.length;n++) {
            option.add_xAxis(""+n);
        }

        /******************add_series*************/
        for ( int n=0;n< testData.length;n++)
        {
            testData[n]=getNum(10000);
        }
        option.addSerites("TSP","line", testData);
        for ( int n=0;n< testData.length;n++)
        {
            testData[n]=getNum(10000);
        }
        option.addSerites("PM10", "line",testData);
        for ( int n=0;n< testData.length;n++)
        {
            testData[n]=getNum(10000);
        }
        option.addSerites("PM2.5","line",testData);



        String v = option.toString();
        // JSONObject.quote turns the option JSON into a quoted string with escapes, so the script
        // call receives one string argument.
        chartshow_wb.loadUrl("javascript:JsoncreateChart(" + JSONObject.quote(v) + ");");
        Toast.makeText(historical_data_Activiy.this,"数据加载中...",Toast.LENGTH_SHORT).show();
    }


    private void initView() {
        // Shown until the handler gets its first reply.
        loadProg = MyApplication.createLoadProgressBar(this,null);
        loadProg.setVisibility(View.VISIBLE);
        chartshow_wb = findViewById(R.id.chart_web);
        WebSettings ws=  chartshow_wb.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        chartshow_wb.setHorizontalScrollBarEnabled(false);
        chartshow_wb.setVerticalScrollBarEnabled(false);
        // The request waits for the page to finish loading so that JsoncreateChart exists before a
        // reply tries to call it.
        chartshow_wb.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url)
            {
                if(!HmltLoaOk) {
                    HmltLoaOk=true;
                    // 81921 and 81922 are the what codes that handler switches on for data and
                    // failure.
                    app.mySocket.ReadDeviceHistData(DeviceSn, SensorName, TypeStr, real_time_data_Fragment.getDateStr(ReadEndDate,"yyyy-MM-dd HH:mm:ss"), handler, 81921, 81922);
                }
            }
        });
        chartshow_wb.loadUrl("file:///android_asset/echart/myechart.html");

        ImageView zoomInButton =  findViewById(R.id.but_zoomin);
        zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chartshow_wb.loadUrl("javascript:SetZoomIn();");
            }

        });
        ImageView zoomOutButton =  findViewById(R.id.but_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                chartshow_wb.loadUrl("javascript:SetZoomOut();");
            }

        });
        ImageView calendarButton =  findViewById(R.id.but_calendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //调用DatePickerDialog控件：
                Calendar c=Calendar.getInstance();
                // The picker opens on the current ReadEndDate. Calendar months are 0-based, and
                // onDateSet returns them the same way, so cal.set uses the month unchanged.
                c.setTime(ReadEndDate);
                DatePickerDialog dialog=new DatePickerDialog(historical_data_Activiy.this,new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar cal=Calendar.getInstance();
                        // set(year,month,day) keeps the clock time of Calendar.getInstance().
                        // Picking a day at 14:05:30 requests data up to 14:05:30 on that day.
                        cal.set(year,month,dayOfMonth);
                        ReadEndDate=cal.getTime();

                      app.mySocket.ReadDeviceHistData(DeviceSn, SensorName, TypeStr, real_time_data_Fragment.getDateStr(ReadEndDate,"yyyy-MM-dd HH:mm:ss"), handler, 81921, 81922);
                        loadProg.setVisibility(View.VISIBLE);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }

        });
        ImageView exitButton =  findViewById(R.id.but_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is normally the main thread. That lets handleMessage change views.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String reply;     // 消息
            switch (msg.what) {
                case 81921: {
                    try {
                        // The reply is read as JSON with name, data_count, item_count, a "time"
                        // array for the x axis and an "item" array. Each element of "item" has
                        // "sensor" and "data".
                        reply= msg.obj.toString();
                        JSONObject replyObject = new JSONObject(reply);
                        DeviceName=replyObject.getString("name");
                        int dataCount= replyObject.getInt("data_count");
                        int itemCount= replyObject.getInt("item_count");
                        // An empty result shows a toast and leaves the chart already on the page
                        // as it is. The break leaves the switch, because it sits inside the case
                        // block, not inside a loop.
                        if((dataCount==0)||(itemCount==0))
                        {
                            Toast.makeText(historical_data_Activiy.this,"未找到对应的历史数据",Toast.LENGTH_SHORT).show();
                            loadProg.setVisibility(View.INVISIBLE);
                            Repro=0;
                            break;
                        }
                        EchartOption option = new EchartOption();
                        option.xCount=dataCount;
                        /*********set echart title*******/
                        option.setTitle(DeviceName + " - "+real_time_data_Fragment.getDateStr(ReadEndDate,"yyyy-MM-dd")+"-"+TypeStr, 13);

                        /****************add_xAxis*****************/
                        JSONArray timejsona=replyObject.getJSONArray("time");
                        option.add_xAxisJSONArray(timejsona);

                        /******************add_series*************/
                        JSONArray Itemjsona=replyObject.getJSONArray("item");
                        for (int n=0;n< Itemjsona.length();n++) {
                            JSONObject itemobj = Itemjsona.getJSONObject(n);
                            // The inner catch skips one bad item so the other sensors are still
                            // drawn. If only "data" is missing, the legend entry for that item has
                            // already been added.
                            try {
                                String type = itemobj.getString("sensor");
                                option.addLegend(type, "roundRect", ItemColor[n%ItemColor.length]);
                                option.addSeritesJSONArray(type, "line", itemobj.getJSONArray("data"));
                            }
                            catch (Exception e1){}

                        }
                        String v = option.toString();
                        chartshow_wb.loadUrl("javascript:JsoncreateChart(" + JSONObject.quote(v) + ");");
                        Toast.makeText(historical_data_Activiy.this,"数据加载中...",Toast.LENGTH_SHORT).show();
                        loadProg.setVisibility(View.INVISIBLE);
                        Repro=0;
                    }
                    catch (Exception e)
                    {
                        // Any failure while parsing, such as bad JSON, a missing key or a null
                        // msg.obj, asks for the same window again. Because the comparison runs
                        // before the increment, Repro values 0 to 29 retry, which gives 30
                        // retries. At Repro=30 the error toast is shown. Repro is not reset there,
                        // so a later failure in this activity shows the error without retrying
                        // until a good reply resets it.
                        if(Repro++<30)
                        {
                            app.mySocket.ReadDeviceHistData(DeviceSn, SensorName, TypeStr, real_time_data_Fragment.getDateStr(ReadEndDate,"yyyy-MM-dd HH:mm:ss"), handler, 81921, 81922);
                            loadProg.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast.makeText(historical_data_Activiy.this,"加载历史数据出错了",Toast.LENGTH_SHORT).show();
                            loadProg.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                   break;
                // A download failure only shows a toast and hides the progress bar. It is not
                // retried.
                case 81922: {
                    Toast.makeText(historical_data_Activiy.this,"数据下载失败",Toast.LENGTH_SHORT).show();
                    loadProg.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    };
}
