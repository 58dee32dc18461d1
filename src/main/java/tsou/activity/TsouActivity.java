/*
 * Base screen that subclasses extend. onCreate reads Title, Id, Type and header flags from the
 * intent, registers a GPS receiver, calls the setContentView and getData hooks, and wires the
 * shared header and comment footer in initView. An optional main header shows weather, loaded on a
 * background AsyncTask on resume, on a GPS broadcast, or when a city is picked from a popup list.
 * The footer sends comments, records shares, favourites and cart items through TsouAsyncTask
 * requests keyed by mId and mType, and opens the login screen when no user is logged in. A comment
 * picture goes through camera or gallery, then crop, then a 300 by 300 Base64 PNG kept in
 * mFooterPictureStr until a comment is sent.
 */
package tsou.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tsou.share.library.R;
import com.tsou.share.library.ShareFragment;
import com.tsou.share.library.ShareModel;

import java.io.ByteArrayOutputStream;

import tsou.activity.adapter.HeaderMoreAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.activity.personal.LoginOrRegister;
import tsou.activity.personal.WebMessageCommentListActivity;
import tsou.activity.product.ProductCartListActivity;
import tsou.bean.ChannelBean;
import tsou.bean.User;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.constant.TYPE_CONST;
import tsou.datacache.CacheFileUtils;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.Gps;
import tsou.utils.HelpClass;
import tsou.utils.UtilString;
import tsou.utils.Utils;
import tsou.weather.WeatherBean;
import tsou.weather.WeatherUtil;
import tsou.widget.KeyboardLayout;

/**
 * A subclass that wants the footer must set mHasFooterComments and assign a KeyboardLayout to
 * mMainView before initView runs. initView reads both once and never rechecks them.
 */
public class TsouActivity extends FragmentActivity{

    /**
     * Used only as the log tag for the Log.v calls in this class.
     */
    private static final String TAG = "PublishProductActivity";
    /**
     * Passed unchanged to every ShareFragment that share() creates.
     */
    private static final String SHARE_APP_KEY = "YOUR_SHARE_APP_KEY";
    
    /**
     * initData fills these from the intent and turns missing extras into "", so later URL building
     * and equals calls never see null.
     */
    protected String mTitle;
    protected String mId;
    protected String mType;
    protected String mRequestStr;
    protected View mBtnHeaderBack;
    /**
     * initView hides this button. getCommentCount later writes the comment count into its text.
     */
    protected Button mBtnHeaderExtra;
    protected View mMainView;
    protected TextView mTvHeaderTitle;
    
    /**
     * Read from the "HasHeader" extra, which defaults to true. It only toggles the visibility of
     * R.id.header.
     */
    protected boolean mHasHeader = true;
    
    /**
     * Gates the main header, the GPS receiver and every weather load. registerBroadcastReceiver
     * and onDestroy both test this same flag, so a receiver is unregistered only if it was
     * registered.
     */
    private boolean mHasMainHeader = false;

    /**
     * When true, the single-weather header shows mTitle in place of the logo, and the personal and
     * map buttons are not shown.
     */
    private boolean mJustShowTitleInHeader = false;
    /**
     * Must already be true when initView runs, for example set in an initData override after
     * super. Otherwise the footer is never wired and the footer fields stay null.
     */
    protected boolean mHasFooterComments = false;
    /**
     * Either "" (no picture) or the Base64 PNG made by disposeGettedPhoto. It is sent as obj.logo
     * and cleared only after a successful send.
     */
    protected String mFooterPictureStr = "";
    
    /**
     * These two are read each time updateCommentsView runs with the keyboard hidden. Changing them
     * takes effect on the next keyboard state change or send.
     */
    protected boolean mHasBtnFooterShare = false;
    protected boolean mHasBtnFooterCollect = false;

         
    protected View mVFooter;
    protected EditText mEtComments;
    protected ImageButton mBtnFooterPicture;
    protected View mBtnFooterCollect;
    protected View mBtnFooterShare;
    protected Button mBtnFooterSend;
    /**
     * Set by the KeyboardLayout listener: true while the soft keyboard is up, false once it hides.
     */
    private boolean mIsEdittingComments = false;

    private ImageView mIvWeather;
    private TextView mTvWeather;
    /**
     * Becomes true only after a weather result with a non-empty temperature is shown. Until then,
     * every onResume tries again.
     */
    private boolean mIsGettedWeather = false;
    /**
     * In-flight guard. It is true from the moment a weather task starts until its onPostExecute,
     * so calls that arrive meanwhile are dropped rather than queued.
     */
    private boolean mIsGettingWeather = false;



    /**
     * Assigned only when CONST.HEADER_MORE_CONTENT is 1. It then backs the popup list instead of
     * the city names.
     */
    private TsouListAdapter mHeaderMoreAdapter;        
    /**
     * Static, so all instances share it and the row inserted by the most recent getCameraIntent
     * call wins. onActivityResult hands it to the crop step when the camera returns.
     */
    private static Uri sCurrentCameraUri;    
    protected boolean mEnableBackIntercept = false;  

    
    /**
     * initData creates one TsouAsyncTask per request kind. collect() also runs on
     * mTaskSendComments rather than a task of its own.
     */
    private TsouAsyncTask mTaskSendComments;
    private TsouAsyncTask mTaskAddShare;
    private TsouAsyncTask mTaskAddToCart;
    private TsouAsyncTask mTaskGetCommentsCount;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData sets the flags that registerBroadcastReceiver and initView
        // read, and the setContentView hook must install the layout before initView looks up views
        // by id.
        super.onCreate(savedInstanceState);
        initData();
        registerBroadcastReceiver();
        setContentView();
        initView();
        getData();
    }
    
    /**
     * Empty hook. A subclass inflates its layout here and, if it uses the footer, assigns the
     * KeyboardLayout root to mMainView.
     */
    protected void setContentView(){

    }
    /**
     * An override should call super, because the task objects created here are used by
     * getCommentCount, sendComment, share, collect and addToCart.
     */
    protected void initData(){
        Intent intent = getIntent();
        mHasHeader = intent.getBooleanExtra("HasHeader", true);
        mHasMainHeader = intent.getBooleanExtra("HasMainHeader", false);
        mJustShowTitleInHeader = intent.getBooleanExtra("JustShowTitleInHeader", false);
        mTitle = intent.getStringExtra("Title");
        mId = intent.getStringExtra("Id");
        mType = intent.getStringExtra("Type");
        // For example, a missing Id extra gives mId "", so getCommentCount requests
        // "DisAll_Count?id=&type=" followed by mType.
        mTitle = (mTitle == null ? "" : mTitle);
        mId = (mId == null ? "" : mId);
        mType = (mType == null ? "" : mType);
        mTaskSendComments = new TsouAsyncTask(this);
        mTaskAddShare = new TsouAsyncTask(this);
        mTaskAddToCart = new TsouAsyncTask(this);
        mTaskGetCommentsCount = new TsouAsyncTask(this);
        mEnableBackIntercept = true;

    }

    /**
     * Sets up the main header first, then the plain header, title and back button, and finally,
     * only when mHasFooterComments is set, the footer buttons and keyboard listener.
     */
    protected void initView() {
        initMainHeader();
        // The header container id comes from the share library's R, while the other views come
        // from the app's R. The layout must provide both.
        View header = findViewById(R.id.header);
        if(mHasHeader)
            header.setVisibility(View.VISIBLE);
        else{
            header.setVisibility(View.GONE);
        }
        
        mTvHeaderTitle = (TextView) findViewById(tsou.activity.hand.kunming.R.id.header_title);
        mTvHeaderTitle.setText(mTitle);
        
        mBtnHeaderBack = findViewById(tsou.activity.hand.kunming.R.id.header_btn_back);
        // When hosted inside MainActivity, the back button is hidden with INVISIBLE, not GONE, so
        // it keeps its space and the title does not shift. Otherwise it simply finishes this
        // screen.
        if(getParent() instanceof MainActivity){
            mBtnHeaderBack.setVisibility(View.INVISIBLE);
        }
        else{
            mBtnHeaderBack.setVisibility(View.VISIBLE);
            mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        mBtnHeaderExtra = (Button) findViewById(tsou.activity.hand.kunming.R.id.header_btn_extra);
        mBtnHeaderExtra.setVisibility(View.INVISIBLE);
        
        if(mHasFooterComments){
            mVFooter = findViewById(tsou.activity.hand.kunming.R.id.footer);
            mVFooter.setVisibility(View.VISIBLE);
            mBtnFooterSend = (Button) mVFooter.findViewById(R.id.btnSend);
            mBtnFooterSend.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   
                   // Login is checked here before sending, and sendComment checks it again, so
                   // sendComment is also guarded when a subclass calls it directly.
                   if(!User.isUserLogined()){
                       startActivity(new Intent(TsouActivity.this, LoginOrRegister.class));
                   }
                   else{
                       sendComment();
                   }
                   
               } 
            });
            mBtnFooterPicture = (ImageButton) mVFooter.findViewById(tsou.activity.hand.kunming.R.id.btnPicture);
            mBtnFooterPicture.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  
                  doPickPhotoAction();
              }
            });
            mBtnFooterShare = mVFooter.findViewById(tsou.activity.hand.kunming.R.id.btnShare);
            mBtnFooterShare.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  share();
              }
            });
            mBtnFooterCollect = mVFooter.findViewById(tsou.activity.hand.kunming.R.id.btnCollect);
            mBtnFooterCollect.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  collect();
              }
            });
            mEtComments = (EditText) mVFooter.findViewById(tsou.activity.hand.kunming.R.id.comments);
            // This cast requires mMainView to be a KeyboardLayout. A null mMainView or any other
            // view type throws here.
            KeyboardLayout mainView = (KeyboardLayout) mMainView;
            mainView.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
               
               @Override
               public void onKeyBoardStateChange(int state) {
                   // Each keyboard state records whether the user is editing and then refreshes
                   // the footer. State values other than the two handled are ignored.
                   switch (state) {
                       // 软键盘弹出
                       case KeyboardLayout.KEYBOARD_STATE_SHOW:
                           mIsEdittingComments = true;
                           updateCommentsView();
                           break;
                       // 软键盘收起
                       case KeyboardLayout.KEYBOARD_STATE_HIDE:
                           mIsEdittingComments = false;
                           updateCommentsView();
                           break;

                   }
               }
           });
        }

    }
    
    /**
     * Builds the weather header only when mHasMainHeader is set. It chooses one of two layouts,
     * wires the city or more popup for the second, and then adds the optional personal and map
     * buttons.
     */
    private void initMainHeader(){
        if(mHasMainHeader){
            View mainHeader = findViewById(tsou.activity.hand.kunming.R.id.mainHeader);
            mainHeader.setVisibility(View.VISIBLE);
            View oneWeatherHeader =  mainHeader.findViewById(tsou.activity.hand.kunming.R.id.header_one_weather);
            View multiWeatherHeader =  mainHeader.findViewById(tsou.activity.hand.kunming.R.id.header_multi_weather);
            View.OnClickListener onClickListener;
            // Picks the layout. The single-weather header is used unless WEATHER_STYLE is 2 or
            // HEADER_MORE_CONTENT is 1. For example, style 0 with content 0 gives the single
            // layout, while style 2 gives the city spinner.
            if(CONST.WEATHER_STYLE != 2 &&CONST.HEADER_MORE_CONTENT != 1){
                multiWeatherHeader.setVisibility(View.GONE);
                oneWeatherHeader.setVisibility(View.VISIBLE);
                mIvWeather = (ImageView) oneWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.IV_weather);
                mTvWeather = (TextView) oneWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.TV_weather);
                // Title-only mode shows mTitle in this header's own title view and hides the logo.
                if(mJustShowTitleInHeader){

                    TextView title = (TextView) oneWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.header_title);
                    title.setText(mTitle);
                    title.setVisibility(View.VISIBLE);
                    oneWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.logo).setVisibility(View.GONE);
                }
            }
            else{
                multiWeatherHeader.setVisibility(View.VISIBLE);
                oneWeatherHeader.setVisibility(View.GONE);
                mIvWeather = (ImageView) multiWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.IV_multi_weather);
                mTvWeather = (TextView) multiWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.TV_multi_weather);
                mBtnHeaderCity = (Button) multiWeatherHeader.findViewById(tsou.activity.hand.kunming.R.id.btn_city);
                // The button label starts as the first city, or "更多" when the popup lists channels
                // instead of cities.
                String headerMoreTitle = HEADER_CITY[0];
                if(CONST.HEADER_MORE_CONTENT == 1){
                    headerMoreTitle = "更多";
                }
                mBtnHeaderCity.setText(headerMoreTitle);

                View popCity = LayoutInflater.from(TsouActivity.this).inflate(tsou.activity.hand.kunming.R.layout.popup_window_header_city, null);
                ListView popCityListView = (ListView) popCity.findViewById(tsou.activity.hand.kunming.R.id.list);
                // The adapter holds ChannelBean items when the constant is 1 and String city names
                // otherwise. The click handler branches on the same constant, so its casts match
                // the adapter.
                if(CONST.HEADER_MORE_CONTENT == 1){
                    mHeaderMoreAdapter = new HeaderMoreAdapter(this);
                    popCityListView.setAdapter(mHeaderMoreAdapter);
                }
                else{
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                            tsou.activity.hand.kunming.R.layout.list_item_header_city, HEADER_CITY);
                    popCityListView.setAdapter(adapter);
                }
                popCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Adapter adapter = parent.getAdapter();
                        if(CONST.HEADER_MORE_CONTENT == 1){
                            ChannelBean data = (ChannelBean) adapter.getItem(position);
                            Skip.skipActivity(TsouActivity.this, data);
                        }
                        else{
                            // Picking a city relabels the button, closes the popup and reloads
                            // weather for that city. With WEATHER_STYLE 2, getRequestWeatherString
                            // later reads this same label.
                            String city = (String) adapter.getItem(position);
                            mBtnHeaderCity.setText(city);
                            mPwHeaderCity.dismiss();
                            updateHeaderCityBtnView();
                            loadWeatherInfo(city); 
                        }

                    }
                });

                mPwHeaderCity = new PopupWindow(popCity, 
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                //设置可以获得焦点可以点击
                mPwHeaderCity.setFocusable(true);
                //设置PopupWindow的宽度与按钮一样
                mBtnHeaderCity.measure(0, 0);
                // measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the button's
                // natural width. The popup copies that width to line up with the button.
                mPwHeaderCity.setWidth(mBtnHeaderCity.getMeasuredWidth());
                mPwHeaderCity.setBackgroundDrawable(getResources().
                        getDrawable(tsou.activity.hand.kunming.R.drawable.header_city_popup_window_bg));
                // Because the popup is focusable and outside-touchable, a tap elsewhere closes it.
                // The dismiss listener below then restores the button's closed background.
                mPwHeaderCity.setOutsideTouchable(true);
                mPwHeaderCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                        updateHeaderCityBtnView();
                        
                    }
                });
                
                onClickListener = new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The same button toggles the popup open and closed, then syncs its
                        // background to the new state.
                        if(mPwHeaderCity.isShowing()){
                            mPwHeaderCity.dismiss();
                        }
                        else{
                            mPwHeaderCity.showAsDropDown(v);
                        }
                        updateHeaderCityBtnView();
                        
                    }
                };
                mBtnHeaderCity.setOnClickListener(onClickListener);
            }
            
            // The personal and map shortcuts are added only when CONST enables them and the header
            // is not in title-only mode.
            if(CONST.HAS_HEADER_BTN_PERSONAL && !mJustShowTitleInHeader){

                View personalBtn = mainHeader.findViewById(tsou.activity.hand.kunming.R.id.personalBtn);
                personalBtn.setVisibility(View.VISIBLE);
                personalBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Skip.skipActivity(TsouActivity.this, TYPE_CONST.CUSTOM, TYPE_CONST.CUSTOM_PERSONAL);
                    }
                });
            }
            if(CONST.HAS_HEADER_BTN_MAP && !mJustShowTitleInHeader){

                View mapBtn = mainHeader.findViewById(tsou.activity.hand.kunming.R.id.mapBtn);
                mapBtn.setVisibility(View.VISIBLE);
                mapBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Skip.skipActivity(TsouActivity.this, TYPE_CONST.CUSTOM, TYPE_CONST.CUSTOM_SETTINGS);
                    }
                });
            }
        }
    }

    /**
     * Shows the "open" spinner background while the popup is showing and the normal one otherwise.
     * It is called after a toggle, a city pick and a dismiss, and it requires mPwHeaderCity to
     * exist.
     */
    private void updateHeaderCityBtnView(){
        if(mPwHeaderCity.isShowing()){
            mBtnHeaderCity.setBackgroundResource(tsou.activity.hand.kunming.R.drawable.header_city_spinner_btn_pop);
        }
        else{
            mBtnHeaderCity.setBackgroundResource(tsou.activity.hand.kunming.R.drawable.header_city_spinner_btn);

        }
    }
    
    
    /**
     * Empty hook called last in onCreate, after initView, so subclasses can start loading with all
     * views in place.
     */
    protected void getData(){
        
    }


    private Button mBtnHeaderCity;
    private PopupWindow mPwHeaderCity;
    /**
     * Labels for the city popup and the city strings passed to the weather lookup. Index 0 is the
     * initial button label.
     */
    private static final String[] HEADER_CITY = {"武汉市", "黄石市", "十堰市", "宜昌市", "襄樊市", "鄂州市",
        "荆门市", "孝感市", "荆州市", "黄冈市", "咸宁市", "随州市", "恩施", "仙桃市", "潜江市", "天门市", 
        "神农架"};
    /**
     * The refresh is posted to a Handler on the UI thread, so it runs after the current keyboard
     * or network callback returns.
     */
    private void updateCommentsView(){
        
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                boolean hasComments;
                if(HelpClass.isEmpty(mEtComments.getText().toString())){
                    hasComments = false;
                }
                else{
                    hasComments = true;
                }
                // Example: with text "hi" and the keyboard hidden, the send button stays visible
                // on the second box background, and collect and share follow their flags. With an
                // empty box and the keyboard hidden, send is hidden.
                if(hasComments || mIsEdittingComments){
                    mBtnFooterSend.setVisibility(View.VISIBLE);
                    mEtComments.setBackgroundResource(tsou.activity.hand.kunming.R.drawable.bg_comment_box2);
                }
                else{
                    mBtnFooterSend.setVisibility(View.GONE);
                    mEtComments.setBackgroundResource(tsou.activity.hand.kunming.R.drawable.bg_comment_box);
                }
                if(mIsEdittingComments){
                    mBtnFooterCollect.setVisibility(View.GONE);
                    mBtnFooterShare.setVisibility(View.GONE);
                }
                else{
                    if(mHasBtnFooterCollect){
                        mBtnFooterCollect.setVisibility(View.VISIBLE);
                    }
                    else{
                        mBtnFooterCollect.setVisibility(View.GONE);
                    }
                    if(mHasBtnFooterShare){
                        mBtnFooterShare.setVisibility(View.VISIBLE);
                    }
                    else{
                        mBtnFooterShare.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    
    /**
     * Loads and shows weather for one city. With no network it toasts, with an empty city it only
     * logs, and while a load is in flight it does nothing. None of these three cases changes the
     * weather flags.
     */
    private void loadWeatherInfo(String city) {
        if (!Utils.isConnect(TsouActivity.this)) {
            Toast.makeText(TsouActivity.this,
                    tsou.activity.hand.kunming.R.string.waiting_no_net, Toast.LENGTH_SHORT)
                    .show();
        }
        else if(HelpClass.isEmpty(city)){
            Log.v(TAG, "weather city is empty!");
        }
        else if(!mIsGettingWeather){
            // A local holder that carries the city and context into the background thread and the
            // bean and result code back out.
            class TempData{
                private String mCity;
                private Context mContext;
                private WeatherBean mBean;
                private int mResultCode = 0;
            }
            
            TempData param = new TempData();
            param.mCity = city;
            param.mContext = this;
            mIsGettingWeather = true;
            new AsyncTask<TempData, Void, TempData>() {
                @Override
                protected TempData doInBackground(TempData... params) {
                    TempData result = params[0];
                    // Runs off the UI thread. A null bean leaves mResultCode at 0, which
                    // onPostExecute treats as a failure.
                    WeatherBean bean = WeatherUtil.getWeatherJosn(result.mCity, result.mContext);
                    if(bean == null){
                        result.mResultCode = 0;
                    }
                    else{
                        result.mResultCode = 1;
                        result.mBean = bean;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(TempData result) {
                    if(result.mResultCode == 1){
                        WeatherBean bean = result.mBean;
                        // An empty temperature leaves the old display and mIsGettedWeather
                        // unchanged, so the next onResume retries.
                        if (!HelpClass.isEmpty(bean.getTemp1())) {
                            
                            mIvWeather.setBackgroundDrawable(WeatherUtil.getWeatherImgId(
                                            bean.getWeather(), TsouActivity.this));
                            String city = result.mCity;
                            // The text is the temperature, a line break, then a place name. Style
                            // 0 uses the fixed weather_show_city label instead of the queried
                            // city.
                            if(CONST.WEATHER_STYLE == 0){
                                city = getResources().getString(tsou.activity.hand.kunming.R.string.weather_show_city);
                            }
                            mTvWeather.setText(bean.getTemp1() + "\n" + city);
                            mIsGettedWeather = true;
                        }
                    }
                    else{
                        Log.v(TAG, "Get Weather Fail");
                    }
                    // Cleared after both success and failure, so the next call to loadWeatherInfo
                    // can start a new task.
                    mIsGettingWeather = false;
                }

            }.execute(param);

        }
    }
    
    
    /**
     * Maps WEATHER_STYLE to the city to query: 0 uses the weather_city resource, 1 uses the GPS
     * city, 2 uses the city button label. Any other style returns "", which loadWeatherInfo then
     * logs and skips.
     */
    private String getRequestWeatherString(){
        String str = "";
        if(CONST.WEATHER_STYLE == 0){
            str = getResources().getString(tsou.activity.hand.kunming.R.string.weather_city);
        }
        else if(CONST.WEATHER_STYLE == 1){
            str = Gps.sCity;
        }
        else if(CONST.WEATHER_STYLE == 2){
            str = mBtnHeaderCity.getText().toString();
        }
        return str;
    }
    /**
     * Reacts only to Gps.ACTION_GPS, and loads weather only in style 1, where the city comes from
     * GPS.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 如果获取到GPS，获取天气信息
            if (action.equals(Gps.ACTION_GPS)) {
                if(CONST.WEATHER_STYLE == 1)
                    loadWeatherInfo(Gps.sCity);
            }

        }
    };

    /**
     * Registers only for the GPS action and only when the main header is used. onDestroy undoes
     * this under the same condition.
     */
    private void registerBroadcastReceiver() {
        if(mHasMainHeader){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Gps.ACTION_GPS);
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //回到此界面时，若尚未获取到天气则获取一次
        if(mHasMainHeader && !mIsGettedWeather){
            loadWeatherInfo(getRequestWeatherString());
        }
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Matches registerBroadcastReceiver. Unregistering a receiver that was never registered
        // would throw.
        if(mHasMainHeader)
            unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
        

    }
    /**
     * Each request code is distinct so onActivityResult can tell the comment list and the three
     * photo steps apart.
     */
    private static final int REQUEST_CODE_COMMENT = 251;
    /**
     * Opens the comment list for the same Id, Title and Type. When it returns, with any result
     * code, onActivityResult refreshes the count.
     */
    protected void comment() {
        Intent intent = new Intent();
        intent.setClass(this, WebMessageCommentListActivity.class);
        intent.putExtra("Id", mId);
        intent.putExtra("Title", mTitle);
        intent.putExtra("Type", mType);
        startActivityForResult(intent, REQUEST_CODE_COMMENT);
    }
    protected void getCommentCount(){

        TaskData taskData = new TaskData();
        // A GET request, since mMethod is left unset here, unlike the POST in sendComment.
        // int.class makes mResultData an Integer holding the count.
        taskData.mUrl = "DisAll_Count?id="+ mId + "&type=" + mType;
        taskData.mDataType = int.class;
        mTaskGetCommentsCount.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
            
            @Override
            public void onPostExecute(TaskData taskData) {
                // On success the header extra button shows the count, for example "5". On any
                // failure it falls back to the "评论" label.
                if(taskData.mResultCode == 1){
                    int returnCode = (Integer) taskData.mResultData;
                    mBtnHeaderExtra.setText(String.valueOf(returnCode));
                }
                else{
                    mBtnHeaderExtra.setText("评论");
                }
                
            }
        }, true);
    }
    
    /**
     * The params are built before the empty check. obj.logo is "" when no picture was picked
     * since the last comment sent, or otherwise the Base64 PNG from disposeGettedPhoto.
     */
    protected void sendComment(){
        
        // With no login it only opens the login screen, and the typed comment stays in the box.
        if(!User.isUserLogined()){
            startActivity(new Intent(this, LoginOrRegister.class));
        }
        else{
            String[][] params = {
                    {"obj.type", mType },
                    {"obj.linkid", mId },
                    {"obj.title", mTitle },
                    {"obj.content", mEtComments.getText().toString() },
                    {"obj.uid", User.getUserId() },
                    {"obj.cid", CONST.CID },
                    {"obj.score", "0"},
                    {"obj.logo", mFooterPictureStr},
            };
            String comment = mEtComments.getText().toString();
            // An empty comment is rejected with a toast, and no request is sent.
            if(HelpClass.isEmpty(comment)){
                showToast("请填写评论内容");
            }
            else{
                TaskData taskData = new TaskData();
                taskData.mUrl = "DisAll_Add";
                // POST 请求
                taskData.mMethod = 2;
                taskData.mDataType = int.class;
                taskData.mRequestParams.addAll(UtilString.getPostString(params));
                mTaskSendComments.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
                    

                    @Override
                    public void onPostExecute(TaskData taskData) {
                        
                        // Outcomes: result code 1 with server value 1 means posted, -1 means a
                        // repeat comment, and any other value means failed. A result code other
                        // than 1 is reported as a network failure. Every path calls
                        // onSendCommentResult.
                        if(taskData.mResultCode == 1){
                            int returnCode = (Integer) taskData.mResultData;
                            if(returnCode == 1){
                                showToast("发表成功");
                                mEtComments.setText("");
                                // The picture goes with this comment only.
                                mFooterPictureStr = "";
                                // Resets the picture button to the stock camera icon to match the
                                // cleared mFooterPictureStr.
                                mBtnFooterPicture.setImageResource(android.R.drawable.ic_menu_camera);
                                onSendCommentResult(true);
                                updateCommentsView();
                            }
                            else if(returnCode == -1){
                                showToast("不能重复评论");
                                onSendCommentResult(false);
                            }
                            else{
                                showToast("发表失败");
                                onSendCommentResult(false);
                            }
                        }
                        else{
                            showToast("发表失败，请检查网络");
                            onSendCommentResult(false);
                        }
                        
                    }
                });
            }
        }

    }
    
    /**
     * Empty hook that subclasses override to react after each send attempt. It receives true only
     * for server value 1.
     */
    protected void onSendCommentResult(boolean isSuccess){
        
    }
    
    protected void share(){
        
        if(!User.isUserLogined()){
            startActivity(new Intent(this, LoginOrRegister.class));
        }
        else{
            // For example, if getRequestStr returned "News" and mId were "12", the URL would be
            // port_serve followed by "News_Page?id=12". The shared content is mTitle, two spaces,
            // then that URL.
            final String url = NETWORK_CONST.port_serve + CONST.getRequestStr(mType) + "_Page?id=" + mId;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ShareModel m = new ShareModel();
            m.setTitle(getResources().getString(R.string.app_name));
            m.setUrl(url);
            m.setContent(mTitle + "  " + url);
            // Adds a new ShareFragment into the keyboard_1 container, so the subclass layout must
            // contain that id. commitAllowingStateLoss does not throw after the state is saved,
            // but such a commit may be lost.
            ft.add(tsou.activity.hand.kunming.R.id.keyboard_1, 
                    new ShareFragment(m, SHARE_APP_KEY, null, false));
            ft.commitAllowingStateLoss();
            
            
            // Also records the share on the server when CONST enables it. The result is ignored.
            if(CONST.HAS_PERSONAL_SHARE){
              TaskData taskData = new TaskData();
              taskData.mUrl = "Share_Add?obj.uid=" + User.getUserId()
                          + "&obj.type=" + mType
                          + "&obj.infoid=" + mId
                          + "&obj.title=" + UtilString.UTF_8(mTitle)
                          + "&obj.cid=" + CONST.CID;
              taskData.mDataType = int.class;
              mTaskAddShare.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
                @Override
                public void onPostExecute(TaskData taskData) {

                }
              });
            }

        }
        
    }
    
    /**
     * Adds the current item to the user's favourites with a GET request, after a login check like
     * the other actions.
     */
    protected void collect(){
        if(!User.isUserLogined()){
            startActivity(new Intent(this, LoginOrRegister.class));
        }
        else{
          TaskData taskData = new TaskData();
          taskData.mUrl = "Fav_Add?obj.uid=" + User.getUserId()
                      + "&obj.infotype=" + mType
                      + "&obj.infoid=" + mId;
          taskData.mDataType = int.class;
          // Runs on the same TsouAsyncTask object that sendComment uses.
          mTaskSendComments.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
            @Override
             public void onPostExecute(TaskData taskData) {

              if(taskData.mResultCode == 1){
                int returnCode = (Integer) taskData.mResultData;
                if(returnCode == 1){
                  showToast(tsou.activity.hand.kunming.R.string.collect_succeed);
                  // The comment box exists only when the footer was wired, so it is cleared only
                  // in that case.
                  if(mHasFooterComments){
                    mEtComments.setText("");
                    updateCommentsView();
                  }
                }
                else if(returnCode == -1){
                  // Server value -1 shows the delete_repeat message. Any other value, or a failed
                  // request, shows the network failure text.
                  showToast(tsou.activity.hand.kunming.R.string.delete_repeat);
                }
                else{
                  showToast("收藏失败，请检查网络");
                }
              }
              else{
                showToast("收藏失败，请检查网络");
              }

            }
          }, true);
        }
    }
    
    
    /**
     * Starts driving directions from the last GPS fix to the given coordinates in a specific maps
     * app. If that app cannot be started, it offers a download.
     */
    protected void navigate( String destinationLatitude, String destinationLongitude){
        
        // An empty coordinate stays 0. For example, latitude "30.5" with an empty longitude puts
        // daddr=30.5,0.0 in the URL.
        double lat = 0, lng = 0;
        if(!HelpClass.isEmpty(destinationLatitude)){
            lat = Double.valueOf(destinationLatitude);
        }
        if(!HelpClass.isEmpty(destinationLongitude)){
            lng = Double.valueOf(destinationLongitude);
        }
        
        try {
            
            Intent intent = new Intent(
                    android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr="
                            +Gps.sLatitude + ","+ Gps.sLongitude+"&daddr="+lat+","+lng+"&hl=zh")
            );
            // Pins the intent to one maps package. When that package is absent, startActivity
            // throws ActivityNotFoundException, which the catch below turns into the download
            // prompt.
            intent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
            );
            startActivity(
                    intent
            );
        } catch (Exception e) {
            // Yes starts the download through UpdateShangqiuApk.downAppFile1, and No just closes
            // the prompt.
            AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("下载提示")
                    .setMessage("是否下载Google纵横");
            b.setPositiveButton(
                    getString(tsou.activity.hand.kunming.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Utils.onCreateDialog(TsouActivity.this);
                            UpdateShangqiuApk appUpdate = new UpdateShangqiuApk(
                                    TsouActivity.this, false);
                            appUpdate.downAppFile1();
                        }
                    })
                    .setNeutralButton(
                            getString(tsou.activity.hand.kunming.R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }
                    ).show();
        } 
        
        
    }
    /**
     * Opens the cart list for a logged-in user, and the login screen otherwise.
     */
    protected void cart(){
        if(!User.isUserLogined()){
            startActivity(new Intent(this, LoginOrRegister.class));
        }
        else{
            Intent intent = new Intent(this, ProductCartListActivity.class);
            startActivity(intent);
        }

    }
    
    protected void addToCart(){
        if(!User.isUserLogined()){
            startActivity(new Intent(this, LoginOrRegister.class));
        }
        else{
            TaskData taskData = new TaskData();
            int isGroup = 0; 
            // Relies on initData having turned a null Type into "", so equals is never called on
            // null. Group items send isGroup=1, all others send 0.
            if(mType.equals(TYPE_CONST.GROUP))
                isGroup = 1;

            taskData.mUrl = "Cart_Add?obj.proid="+ mId
                        + "&obj.isGroup="+ isGroup
                        + "&obj.uid="+ User.getUserId()
                        + "&obj.cid="+ CONST.CID;
            taskData.mDataType = int.class;
            mTaskAddToCart.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
              @Override
              public void onPostExecute(TaskData taskData) {
                  
                  // Same outcome codes as the other requests: 1 means added, -1 means already in
                  // the cart, and anything else means a purchase failure.
                  if(taskData.mResultCode == 1){
                      int returnCode = (Integer) taskData.mResultData;
                      if(returnCode == 1){
                          showToast("已成功添加至购物车");
                      }
                      else if(returnCode == -1){
                          showToast("不能重复购买");
                      }
                      else{
                          showToast("购买失败");
                      }
                  }
                  else{
                      showToast("购买失败");
                  }
                  
              }
            }, true);
        }

    }
    /**
     * Request codes for the photo flow: gallery or camera first, then crop. onActivityResult
     * chains each step into the next.
     */
    private static final int REQUEST_CODE_MEDIA_GALLERY = 3021;
    private static final int REQUEST_CODE_MEDIA_CAMERA = 3023;
    private static final int REQUEST_CODE_MEDIA_CROP = 3024;
    /**
     * Size of the cropped output, and also the target that CacheFileUtils.resizeBitmap receives
     * for the returned bitmap.
     */
    private static final int PHOTO_OUTPUT_X = 300;
    private static final int PHOTO_OUTPUT_Y = 300;
    private static final int PHOTO_ASPECT_X = 1;
    private static final int PHOTO_ASPECT_Y = 1;

    /**
     * Shows a two-item dialog. Item 0 takes a photo, item 1 picks from the gallery, and the
     * negative button just closes the dialog.
     */
    protected void doPickPhotoAction() {

        // The light-themed wrapper styles both the list items and the dialog, and it is also the
        // context for the no-SD-card toast.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);

        String cancel = "返回";
        String[] choices;

        choices = new String[2];
        choices[0] = getResources().getString(tsou.activity.hand.kunming.R.string.take_photo);
        choices[1] = getResources().getString(tsou.activity.hand.kunming.R.string.pick_photo);
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);
        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle("照片");
        // -1 means nothing is preselected. Tapping an item closes the dialog and acts immediately.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0: {
                        final String status = Environment.getExternalStorageState();
                        // The camera path needs mounted external storage, because its output row
                        // is created in the external media store.
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            Toast.makeText(dialogContext, "没有SD卡", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    case 1: {
                        doPickPhotoFromGallery();
                        return;
                    }
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * If no camera app handles the capture intent, it shows a toast instead of starting one.
     */
    private void doTakePhoto() {
        try {
            Intent intent = getCameraIntent();

            startActivityForResult(intent, REQUEST_CODE_MEDIA_CAMERA);
        } catch (ActivityNotFoundException e) {
            showToast(tsou.activity.hand.kunming.R.string.photoPickerNotFoundText);
        }
    }

    private Intent getCameraIntent() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 在媒体库中预先创建照片记录，作为相机输出位置
        final ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, PROVIDER_IMAGE_NAME);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, PROVIDER_IMAGE_DESCRIPTION);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The new row's URI is where the camera writes the picture. It is stored in the static
        // field because the result callback carries no URI for this step.
        sCurrentCameraUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sCurrentCameraUri);
        return intent;
    }

    /**
     * A missing gallery app is reported with its own photoPickerNotFoundText1 message.
     */
    private void doPickPhotoFromGallery() {
        try {
            final Intent intent = getGalleryIntent();
            startActivityForResult(intent, REQUEST_CODE_MEDIA_GALLERY);
        } catch (ActivityNotFoundException e) {
            showToast(tsou.activity.hand.kunming.R.string.photoPickerNotFoundText1);
        }
    }

    private static Intent getGalleryIntent() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        return intent;
    }

    /**
     * Display name and description written into each media store row that getCameraIntent creates.
     */
    private static final String PROVIDER_IMAGE_NAME = "tsou";
    private static final String PROVIDER_IMAGE_DESCRIPTION = "camera for tsou";

    /**
     * Routes each result by request code: the comment list return refreshes the count, and the
     * gallery and camera returns start cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                getCommentCount();
                break;
            case REQUEST_CODE_MEDIA_GALLERY:
                // Cancelled or failed results are ignored, as is a gallery result with no data
                // intent.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri photoUri = data.getData();
                        doCropPhoto(photoUri);
                    }
                }
                break;
            case REQUEST_CODE_MEDIA_CAMERA:
                if (resultCode == RESULT_OK) {
                    doCropPhoto(sCurrentCameraUri);
                }
                break;
            case REQUEST_CODE_MEDIA_CROP:
                if (resultCode == RESULT_OK) {
                    if (data != null) {

                        // Because the crop intent asked for return-data, the cropped bitmap
                        // arrives in the "data" extra. It is then resized to 300 by 300 before
                        // use.
                        Bitmap photo = CacheFileUtils.resizeBitmap(
                                (Bitmap) data.getParcelableExtra("data"), PHOTO_OUTPUT_X,
                                PHOTO_OUTPUT_Y);
                        disposeGettedPhoto(photo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the photo on the footer picture button and keeps it as Base64 for the next comment. A
     * null photo is only logged, and any earlier picture is kept.
     */
    protected void disposeGettedPhoto(final Bitmap photo){
        
        if (photo == null) {
            Log.v(TAG, "getted photo is null!");
        }
        else{
            mBtnFooterPicture.setImageBitmap(photo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // Base64.DEFAULT wraps its output with line breaks, and the string is sent as obj.logo
            // exactly as produced.
            mFooterPictureStr = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);

        }
    }
    

    /**
     * Any failure to start the crop, not just a missing activity, shows the not-found toast.
     */
    private void doCropPhoto(Uri uri) {
        try {
            final Intent intent = getCropImageIntent(uri);
            startActivityForResult(intent, REQUEST_CODE_MEDIA_CROP);
        } catch (Exception e) {
            Toast.makeText(this, tsou.activity.hand.kunming.R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the system crop action for a 1:1 selection scaled to 300 by 300, with the result
     * returned inline.
     */
    private static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", PHOTO_ASPECT_X);
        intent.putExtra("aspectY", PHOTO_ASPECT_Y);
        intent.putExtra("outputX", PHOTO_OUTPUT_X);
        intent.putExtra("outputY", PHOTO_OUTPUT_Y);
        intent.putExtra("return-data", true);
        return intent;
    }

    protected void showToast(String msg){
        Toast.makeText(TsouActivity.this, msg, Toast.LENGTH_SHORT).show();
        
    }
    protected void showToast(int resId){
        Toast.makeText(TsouActivity.this, resId, Toast.LENGTH_SHORT).show();
        
    }
    
    /**
     * When this activity is hosted inside a parent activity, key presses go to the parent.
     * Otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(getParent() == null)
            return super.onKeyDown( keyCode, event );
        else
            return getParent().onKeyDown(keyCode, event);
    }
    
    

}
