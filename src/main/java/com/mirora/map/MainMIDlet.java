/*
 * Acts as the application's central controller: it builds the map, search and route models with
 * their screens, routes every integer command that screens and background tasks send to onResult,
 * and persists a little state in numbered record stores. On first start, startApp reads device
 * identifiers and shows a splash screen; command 62 then runs initialize, which loads the city
 * list, builds the models and views, and either restores the saved map position from record 2 or
 * asks for a city first. Searches follow a fixed order. A command resets old results, opens a
 * progress dialog and starts a request. A later completion command calls validateSearchResult,
 * which closes the dialog under the SearchManager lock before the results are shown. Static fields
 * (display, instance, searchEnabled) let other classes reach the controller without a reference.
 */
package com.mirora.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.BackgroundTask;
import unnamed.BlankScreen;
import unnamed.BusRouteScreen;
import unnamed.RouteSearch;
import unnamed.SearchProgressRelay;
import unnamed.District;
import unnamed.RecentCityList;
import unnamed.CityRegistry;
import unnamed.CityInfoLoader;
import unnamed.CityScreen;
import unnamed.ByteCodec;
import unnamed.ImageLoader;
import unnamed.DeviceUtil;
import unnamed.DelayedTaskThread;
import unnamed.CitySelectList;
import unnamed.PagedList;
import unnamed.PoiGroup;
import unnamed.MapPlaceList;
import unnamed.ShareSmsForm;
import unnamed.PagedRequest;
import unnamed.StringRecord;
import unnamed.StringItem;
import unnamed.TrialController;
import unnamed.ResultListScreen;
import unnamed.LineScreen;
import unnamed.ItemFactory;
import unnamed.MainMenu;
import unnamed.MainScreen;
import unnamed.TileMath;
import unnamed.MapViewport;
import unnamed.MapView;
import unnamed.DisplayItems;
import unnamed.AppConfig;
import unnamed.NetworkMonitor;
import unnamed.FlightQueryAlert;
import unnamed.ReplyHandler;
import unnamed.SearchResult;
import unnamed.MapItem;
import unnamed.PoiPool;
import unnamed.PopupScreen;
import unnamed.ProgressBarCanvas;
import unnamed.QuickSearchScreen;
import unnamed.RmsStore;
import unnamed.Log;
import unnamed.ResultListener;
import unnamed.NearbySearchForm;
import unnamed.SearchFormScreen;
import unnamed.PageNavigator;
import unnamed.TaggedItem;
import unnamed.HttpUtility;
import unnamed.SearchManager;
import unnamed.AppConfig2;
import unnamed.BusQueryMenu;
import unnamed.SplashScreen;
import unnamed.TransferSchemeList;
import unnamed.RouteSelectForm;
import unnamed.PlaceQueryForm;
import unnamed.VersionChecker;
import unnamed.NoticeForm;

/**
 * 主控制器, 控制流程管理，子模块间的交互.
 */

public class MainMIDlet extends MIDlet implements ResultListener {

    /**
     * Set in the constructor; every static helper such as setScreen, showAlert and
     * getCurrentScreen dereferences it, so none of them may run before the MIDlet is constructed.
     */
    private static Display display;

    /**
     * Set in the constructor so static entry points such as cancelNetwork, exitApplication and
     * showAlert can reach the running controller.
     */
    private static MainMIDlet instance;

    /**
     * Null until initialize builds it, which is why showAlert and resetSearch check it before use.
     */
    private MainScreen mainScreen;

    private MapViewport viewport;

    private PlaceQueryForm placeQueryForm;

    /**
     * Paged search model; selection, page navigation, zoom and the items drawn on the map are all
     * read back from it after a search completes.
     */
    private PageNavigator searchModel;

    private NearbySearchForm nearbyForm;

    /**
     * Route search model; case 34 reads its status and selectSearchResult reads its plans once a
     * route request has completed.
     */
    private RouteSearch busService;

    private RouteSelectForm transferScreen;

    private TransferSchemeList schemeList;

    /**
     * MIDP may call startApp again after pauseApp, so this flag keeps the splash and device lookup
     * to the first call.
     */
    private boolean firstStart = true;

    private BusRouteScreen pointSelectScreen;

    /**
     * Nearby request remembered by case 10 so that case 38 can open the result list against its
     * centre; resetSearch clears it.
     */
    private TaggedItem pendingSearch;

    /**
     * Created by showSearchProgress, then cancelled and set to null by validateSearchResult, case
     * 39 or case 73.
     */
    private ProgressBarCanvas progressDialog;

    /**
     * Line-name request created lazily in case 45; cases 44, 47 and 48 dereference it, so they
     * rely on case 45 having run first.
     */
    private PagedRequest keywordSearch;

    /**
     * Line results paged five to a page; shared with MainScreen, LineScreen and MapPlaceList.
     */
    private PagedList lines;

    private LineScreen lineScreen;

    /**
     * Timeout handed to each progress dialog that showSearchProgress creates.
     */
    private int waitSeconds = 60;

    private BusQueryMenu busQueryMenu;

    /**
     * Records which of the two line views was shown last, so case 51 can return to the same one.
     */
    private boolean showingLineMode;

    private CitySelectList citySelectList;

    private CityRegistry cityList;

    /**
     * Becomes true once the map view thread has been started, so case 25 starts that thread only
     * on the first city choice of a first run.
     */
    private boolean dataLoaded = false;

    // 输出组件
    private MapView mapView;

    /**
     * Created once and shared by initialize and switchCity; both assign it to mapView.tileSource
     * before the map is drawn.
     */
    private ItemFactory tileSource;

    /**
     * Case 62 checks this to decide between running initialize and just showing the main screen;
     * it stays false if initialize returned early or threw.
     */
    private boolean initialized = false;

    /**
     * Display.getDisplay needs the MIDlet object, so the static display is obtained here, before
     * any screen can be shown.
     */
    public MainMIDlet() {
        display = Display.getDisplay(this);
        instance = this;
        Log.debug("登陆");
    }

    public void startApp() {
    	// Device lookups and the splash run only on the first call.
    	if (firstStart) {
            // IMEI and IMSI are stored in AppConfig2 before any screen exists; a null value leaves
            // the stored code unchanged.
            loadImei();
            loadImsi();
            firstStart = false;
            // The splash screen gets this controller as its listener; the rest of start-up runs
            // through onResult commands.
            setScreen(new SplashScreen(this));
        }
    }

    /** 引导中的初始化操作。 */
    private synchronized void initialize() {
        // Returns early, with initialized still false, if the city list cannot be read; any other
        // throwable is logged by the outer catch and also leaves initialized false, so a later
        // command 62 calls initialize again.
        try {
            // The loop body runs once: it either breaks on success or returns on failure, so it
            // never repeats.
            do {
                try {
                    cityList = CityInfoLoader.loadCityInfo();
                    // A null result is treated like a read failure, so both cases show the same
                    // alert and abandon start-up.
                    if (cityList == null) throw new IOException("/cityinfo.txt");
                    break;
                } catch (IOException e) {
                    Log.alert("加载城市列表信息失败，软件已被破坏，请重新下载软件！");
                    return;
                }
            } while (true);

            waitSeconds = 60;

            // 创建数据模型
            viewport = MapViewport.getInstance();
            // The models are created before MainScreen because its constructor takes them.
            busService = RouteSearch.getInstance(this);
            searchModel = PageNavigator.create(this);
            lines = new PagedList(5);

            // 创建视图
            mainScreen = new MainScreen(this, viewport, searchModel, busService, lines);

            // 创建地图视图
            mapView = new MapView(mainScreen.getWidth(), mainScreen.getHeight(), TileMath.getTileSize());
            // The city listener is registered on the MapView class itself, not on this view
            // instance.
            MapView.addCityListener(AppConfig2.createCityListener());
            // The map view must be attached before init, which uses it.
            mainScreen.mapView = mapView;
            mainScreen.init();

            // Restores the last destination string from record 7 into AppConfig2.
            loadLastEnd();

            // 没有保存过的地图状态时先选择城市
            if (RmsStore.loadRecord(2).length == 0) {
                // The map thread is not started on this path; case 25 starts it after the user
                // chooses a city, because dataLoaded is still false.
                setScreen(new CityScreen(this, cityList, false));
            } else {
                restoreState();

                // The tile source must be in place before moveTo and before the map thread starts
                // drawing.
                mapView.tileSource = tileSource = new ImageLoader();
                mapView.moveTo(viewport.offsetX, viewport.offsetY, viewport.zoom);

                dataLoaded = true;
                new Thread(mapView).start();
                // Gives the map thread 1.8 seconds to draw before the main screen replaces the
                // splash.
                sleep(1800L);
                setScreen(mainScreen);
            }
            // Set on both paths, including the one that is still waiting for a city choice.
            initialized = true;
        }
        catch (Throwable t) {
            Log.debug("start", t);
        }
    }

    /**
     * Reports the static switch that checkSearchEnabled uses to block network commands.
     */
    public static boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Called from validateSearchResult when a request failed with a SecurityException. It turns on
     * auto-cancel and clears searchEnabled. Nothing shown sets the flag back, so network search
     * stays off for the rest of the run.
     */
    public static void cancelNetwork() {
    	SearchManager.setAutoCancel(true);

        searchEnabled = false;
        Log.showAlert("您已取消联网，本次搜索功能已关闭！", instance.mainScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }

    /**
     * Does nothing unless auto-cancel is on. Otherwise a thread polls every 30 ms while the main
     * screen is the current displayable, then calls resetSearchIfNeeded as soon as any other
     * screen becomes current.
     */
    private void monitorSearch() {
        if (!SearchManager.isAutoCancel()) {
            return;
        }

        new Thread() {
            public void run() {
                while (display.getCurrent() == getMainScreen(MainMIDlet.this)) {
                    MainMIDlet.sleep(30L);
                }

                SearchManager.resetSearchIfNeeded();
            }
        }.start();
    }

    /**
     * When an alert is already showing, the display first falls back to the main screen, or to a
     * blank screen before initialize has built it. The new alert and its target are then handed to
     * a MainMIDletClosure2 thread. Without an alert on screen, a null target lets the alert return
     * to whatever screen was current when it was dismissed.
     */
    public static void showAlert(Alert alert, Displayable displayable) {
        if (display.getCurrent() instanceof Alert) {
            if (instance.mainScreen == null) {
                display.setCurrent(new BlankScreen());
            } else {
                display.setCurrent(instance.mainScreen);
            }

            if (displayable != null) {
                new MainMIDletClosure2(instance, alert, displayable).start();
            } else {
                new MainMIDletClosure2(instance, alert).start();
            }
        } else {
            if (displayable != null) {
                display.setCurrent(displayable); // 与之前的 setCurrent 同样排队，保持先后
                display.setCurrent(alert);
            } else {
                display.setCurrent(alert);
            }
        }
    }

    /**
     * Only when one alert is already on screen and another arrives does it go through showAlert;
     * any other displayable goes straight to setCurrent.
     */
    public static void setScreen(Displayable displayable) {
        if (display.getCurrent() instanceof Alert) {
            if (displayable instanceof Alert) {
                showAlert((Alert)displayable, null);
                return;
            }
        }
        display.setCurrent(displayable);
    }

    /**
     * Starts true; within this class only cancelNetwork changes it.
     */
    private static boolean searchEnabled = true;

    /**
     * An interrupt ends the sleep early and is only logged, so callers cannot tell that they slept
     * for less time than asked.
     */
    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        }
        catch (InterruptedException e) {
            Log.debug("sleepSomeTime");
        }
    }

    /**
     * 处理各模块发来的命令.
     */
    public final void onResult(int index, Object object) {
        // Every command runs inside one catch of Throwable, so a bad cast, a null field or a
        // thrown exception is only logged and the current screen stays as it was. Several commands
        // chain by calling onResult again. For example 44 leads to 50, 51 to 49 or 50, 60 to 69,
        // 69 to 67, and 67 to 63 or 65.
        try {
	        switch (index) {
            // The menu is told whether it was opened from the main map screen or from another
            // screen.
            case 1: {
                MainMenu menu;
                if (display.getCurrent() != this.mainScreen) {
                    menu = new MainMenu(this, false);
                } else {
                    menu = new MainMenu(this, true);
                }
                setScreen(menu);
                break;
            }

	        case 2: {
                Displayable screen = (Displayable)object;
                if (screen == null) {
                    // A null object asks for a popup over whatever screen is current.
                    setScreen(new PopupScreen(this, display.getCurrent()));
                } else {
                    setScreen(screen);
                }
                break;
            }

            // Unlike case 11, the index is not checked against the current page; selectStop
            // redraws only if the selected object actually changed.
            case 4: {
                int position = ((Integer)object).intValue();
                MapItem previous = searchModel.getSelectedItem();
                searchModel.selectItem(position);
                selectStop(previous);
                break;
            }

            case 5:
                Log.alert("出现严重读写错误，搜索功能已关闭！请检查资源文件路径是否合法！");
                break;

            case 6:
                // Clears the display items and stops here when network search has been switched
                // off.
                if (!checkSearchEnabled()) {
                    return;
                }
                placeQueryForm = PlaceQueryForm.create(this);
                monitorSearch();
                setScreen(placeQueryForm);
                break;

            case 7:
                // A command that arrives while another search is running is ignored; the same
                // guard appears before every new network request below.
                if (!SearchManager.isIdle()) {
                    return;
                }
                // Old results are cleared before the progress dialog opens; validateSearchResult
                // later closes that dialog when the search completes.
                resetSearch();
                showSearchProgress();
                // The false flag is what separates this plain search from case 55, which passes
                // true.
                searchModel.search((String)object, false);
                break;

            case 9: {
                if (!checkSearchEnabled()) {
                    return;
                }
                MapItem scope;
                // The scope is a pooled copy of the selected result, or the viewport centre when
                // nothing is selected. It must be taken before resetSearch below clears the
                // selection.
                if (searchModel.getSelectedItem() != null) {
                    scope = PoiPool.obtainNamedPoi();
                    scope.copyFrom(searchModel.getSelectedItem());
                } else {
                    scope = viewport.getCenterPoint();
                }
                resetSearch();

                // A model that is not ready gets the same read-error alert as case 5, and no form
                // is shown.
                if (searchModel.isReady()) {
                    nearbyForm = NearbySearchForm.show(this, searchModel, scope);
                    PoiPool.recycleNamedPoi(scope);
                    setScreen(nearbyForm);
                    monitorSearch();
                } else {
                    Log.alert("出现严重读写错误，搜索功能已关闭！请检查资源文件路径是否合法！");
                }
                break;
            }

            case 10: {
                // A null object means the nearby form was left without a request, so the main
                // screen returns.
                if (object == null) {
                    setScreen(this.mainScreen);
                    return;
                }
                if (!SearchManager.isIdle()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                TaggedItem tag = (TaggedItem)object;
                // Stored before the location check so that case 38 can find the request whichever
                // path the search takes.
                pendingSearch = tag;
                int classification = tag.classification;
                String keyword = tag.keyword;
                MapItem center = tag.center;
                // Centre without a location: case 37 first searches by the centre's name. When
                // that completes, case 38 sees pendingSearch set and opens a mode 1 result list
                // for the request, or reports that the centre had no match.
                if (!center.hasLocation()) {
                    this.onResult(37, tag);
                    return;
                }
                searchModel.searchAround(keyword, classification, center);
                break;
            }

            case 11: {
                int position = ((Integer)object).intValue();
                // Positions outside the page now shown are ignored.
                if (!searchModel.isIndexInPage(position)) {
                    return;
                }
                MapItem previous = searchModel.getSelectedItem();
                searchModel.selectItem(position);
                selectStop(previous);
                break;
            }

            // Next page. If it is already loaded, the map shows it at once. Otherwise the
            // searching flag is set and the request starts; when it completes, startSearch sees
            // the flag and redraws the map instead of opening a list.
            case 12:
                if (!searchModel.hasNextPage()) {
                    return;
                }

                if (!SearchManager.isIdle()) {
                    return;
                }

                if (searchModel.isNextPageLoaded()) {
                    searchModel.nextPage();
                    showSearchResult();
                    return;
                }
                mainScreen.setSearching(true);
                searchModel.nextPage();
                break;

            // Mirrors case 12 for the previous page, with the loaded check written the other way
            // round.
            case 13:
                if (!searchModel.hasPreviousPage()) {
                    return;
                }

                if (!SearchManager.isIdle()) {
                    return;
                }

                if (!searchModel.isPreviousPageLoaded()) {
                    mainScreen.setSearching(true);
                    searchModel.previousPage();
                    return;
                }
                searchModel.previousPage();
                showSearchResult();
                break;

            // The route screen is created once and reused, so a start chosen here and an end
            // chosen in case 15 on a later visit both stay on it.
            case 14: {
                MapItem selected = searchModel.getSelectedItem();
                if (selected == null) {
                    Log.alert("没有选择公交起点请选择公交起点！");
                    return;
                }
                if (pointSelectScreen == null) {
                    pointSelectScreen = BusRouteScreen.create(this);
                }
                pointSelectScreen.setStart(selected);
                setScreen(pointSelectScreen);
                break;
            }

            case 15: {
                MapItem selected = searchModel.getSelectedItem();
                if (selected == null) {
                    Log.alert("没有选择公交终点！请选择公交终点！");
                    return;
                }
                if (pointSelectScreen == null) {
                    pointSelectScreen = BusRouteScreen.create(this);
                }
                pointSelectScreen.setEnd(selected);
                setScreen(pointSelectScreen);
                break;
            }

            // Back to the result map in mode 2 with no item selected.
            case 16:
                mainScreen.setMode(2);
                searchModel.clearSelection();
                mainScreen.refresh(false);
                setScreen(mainScreen);
                break;

            case 17:
                setScreen(mainScreen);
                break;

            case 18:
                if (!checkSearchEnabled()) {
                    return;
                }
                // Always builds a new route screen, dropping any start and end chosen earlier
                // through cases 14 and 15.
                pointSelectScreen = BusRouteScreen.create(this);
                setScreen(pointSelectScreen);
                monitorSearch();
                break;

            // The object is a two-element array holding the start and the end point; any
            // IOException from the request reaches the outer catch.
            case 19: {
                if (!SearchManager.isIdle()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                MapItem[] points = (MapItem[])object;
                MapItem start = points[0];
                MapItem end = points[1];
                busService.requestRoute(start, end);
                break;
            }

            // Unlike case 19, the old search state is not reset first, and an IOException is
            // caught and logged here.
            case 20: {
                if (!SearchManager.isIdle()) {
                    return;
                }
                showSearchProgress();
                MapItem[] points = (MapItem[])object;
                MapItem start = points[0];
                MapItem end = points[1];
                try {
                    busService.requestRoute(start, end);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.debug("网络忙，请稍后再试！", e);
                }
                break;
            }

            // Selects a route plan; a null object is ignored and the index is range-checked in
            // selectSearchResult.
            case 21:
                if (object == null) {
                    return;
                }
                selectSearchResult(((Integer)object).intValue());
                break;

            case 22:
            case 23:
                setScreen(pointSelectScreen);
                break;

            case 24: {
                // Same city screen as on a first start, but constructed with true instead of
                // false.
                setScreen(new CityScreen(this, cityList, true));
                break;
            }

            // City chosen. On the first-run path the map thread is started here, once, with a
            // one-second pause. An unknown city id makes switchCity return false, so the screen is
            // not switched even though the thread may have been started.
            case 25: {
                resetSearch();
                int cityCode = ((Integer)object).intValue();
                boolean changed = switchCity(cityCode);
                if (!dataLoaded) {
                    mapView.moveTo(viewport.offsetX, viewport.offsetY, viewport.zoom);
                    new Thread(mapView).start();
                    sleep(1000L);
                    dataLoaded = true;
                }

                if (changed && mainScreen != null) {
                    mainScreen.setMode(0);
                    mainScreen.refresh(true);
                    setScreen(mainScreen);
                }
                break;
            }

            case 28: {
                // The quick search screen is built around the main screen.
                setScreen(QuickSearchScreen.create(mainScreen));
                break;
            }

            // The mode comes from startSearch: 0 after a search for all items, 2 otherwise. The
            // selection is cleared before the list is built.
            case 29: {
            	int mode = ((Integer)object).intValue();
                ResultListScreen lineList = new ResultListScreen(searchModel, this);
                searchModel.clearSelection();
                lineList.setup(mode, null);
                lineList.show();
                break;
            }

            // Page navigation from the result list. Unlike cases 12 and 13, an unloaded page opens
            // a progress dialog, so its completion passes through validateSearchResult.
            case 30:
                if (!searchModel.hasPreviousPage()) {
                    return;
                }

                if (!SearchManager.isIdle()) {
                    return;
                }

                if (!searchModel.isPreviousPageLoaded()) {
                    showSearchProgress();
                }
                searchModel.previousPage();
                break;

            case 31:
                if (!searchModel.hasNextPage()) {
                    return;
                }

                if (!SearchManager.isIdle()) {
                    return;
                }

                if (!searchModel.isNextPageLoaded()) {
                    showSearchProgress();
                }
                searchModel.nextPage();
                break;

            case 32:
                showStationScreen();
                break;

            // Clears all results and returns to the plain map.
            case 33:
                resetSearch();
                mainScreen.refresh(false);
                setScreen(mainScreen);
                break;

            // Route search completed. Status 0 means no bus data, 1 opens the transfer screen, and
            // 2 shows the first plan through case 21 or the station list when no plans came back;
            // any other status just returns to the map.
            case 34:
                if (!validateSearchResult()) {
                    return;
                }
                switch (busService.status) {
                case 0:
                    Log.showAlert("本区域暂无公交数据！", mainScreen);
                    return;
                case 1:
                    showTransferScreen();
                    return;
                case 2: {
                    Vector plans = busService.plans;
                    mainScreen.resetView();
                    if (plans != null && plans.size() > 0) {
                        onResult(21, new Integer(0));
                    } else {
                        showStationScreen();
                    }
                    return;
                }
                default:
                    setScreen(mainScreen);
                    return;
                }

            // Plain search completed; startSearch(false) opens the list in mode 2 unless a page
            // change is pending. The object's value is not used.
            case 36:
                if (!validateSearchResult()) {
                    return;
                }
                ((Integer)object).intValue();
                startSearch(false);
                break;

            case 37: {
                // Searches by the name of the centre point; it is reached from case 10 when the
                // centre has no location.
                TaggedItem request = (TaggedItem)object;
                MapItem point = request.center;
                searchModel.search(point.getName(), false);
                break;
            }

            // Keyword search completed. With a pending nearby request, results go to a mode 1 list
            // built for that request. Otherwise startSearch(true) opens the list in mode 0 unless
            // a page change is pending. Exceptions here are logged locally.
            case 38: {
                try {
                    if (!validateSearchResult()) {
                        return;
                    }

                    // 选择起点后检查终点
                    if (pendingSearch != null) {
                        if (searchModel.getDisplayItems().size() > 0) {
                            ResultListScreen lineDialog = new ResultListScreen(searchModel, this);
                            lineDialog.setup(1, pendingSearch);
                            lineDialog.show();
                        } else {
                            Log.showAlert("您指定的中心位置\"" + pendingSearch.center.getName() + "\"没有匹配结果", mainScreen);
                        }
                        return;
                    }
                    ((Integer)object).intValue();
                    startSearch(true);
                } catch (Exception e) {
                    Log.debug("finish simple.", e);
                }
                break;
            }

            // Cancel or timeout from the progress dialog, with the object true when the network
            // was lost. It takes the same lock as validateSearchResult. If that method already
            // finished the search and disabled the network, this returns without touching the
            // closed dialog.
            case 39: {
                synchronized (SearchManager.getLock()) {
                    // 避免重入
                    if (!SearchManager.isNetworkAllowed()) {
                        return;
                    } else {
                        SearchManager.cancelSearch();
                        progressDialog.cancel();
                        progressDialog = null;
                    }

                    boolean lostNetwork = ((Boolean)object).booleanValue();
                    mainScreen.refresh(false);
                    resetSearch();

                    if (lostNetwork) {
                        Log.showAlert("网络忙，请稍候再试！", mainScreen);
                    } else {
                        setScreen(mainScreen);
                    }
                }
                break;
            }

            // Exits through exit, so the map state is saved first.
            case 40:
                exit();
                break;

            case 42:
                // Dials the number held by the selected result.
                dialPoi(searchModel.getSelectedItem());
                break;

            case 43:
                if (!checkSearchEnabled()) {
                    return;
                }
                // Opens the search form and starts the auto-cancel watch.
                setScreen(SearchFormScreen.create(this));
                monitorSearch();
                break;

            // Line search completed. LineScreen is built once and refreshed on later results, then
            // case 50 shows it.
            case 44:
                if (!validateSearchResult()) {
                    return;
                }

                if (keywordSearch.noBusData) {
                    Log.showAlert("本区域暂无公交数据！", mainScreen);
                    return;
                }

                if (lineScreen == null) {
                    lineScreen = LineScreen.create(this, lines);
                }
                lineScreen.refresh();
                showingLineMode = true;
                this.onResult(50, null);
                break;

            // Line search by name. The line list and the request are created only if missing and
            // then reused, so later page commands work on the same objects.
            case 45: {
                if (!SearchManager.isIdle()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                if (lines == null) {
                    lines = new PagedList(5);
                }
                if (keywordSearch == null) {
                    keywordSearch = new PagedRequest(this, lines);
                }
                String keyword = (String)object;
                keywordSearch.requestByName(keyword);
                break;
            }

            // Shows the selected line on the map, centred on it and zoomed to fit all its points,
            // in mode 5.
            case 46: {
                PoiGroup line = (PoiGroup)lines.getSelected();
                viewport.setCenter(line.center);
                viewport.fitToPoints(line.items);
                mainScreen.setMode(5);
                mainScreen.refresh(true);
                setScreen(mainScreen);
                break;
            }

            // The current page's items are released before the next page is requested; case 48
            // does the same for the previous page.
            case 47:
                if (!SearchManager.isIdle()) {
                    return;
                }
                lines.releaseItems();
                showSearchProgress();
                keywordSearch.requestNextPage();
                break;

            case 48:
                if (!SearchManager.isIdle()) {
                    return;
                }
                lines.releaseItems();
                showSearchProgress();
                keywordSearch.requestPrevPage();
                break;

            // Shows the lines as a place list and records that the line view is not the one in
            // front.
            case 49: {
                setScreen(new MapPlaceList(this, lines));
                showingLineMode = false;
                break;
            }

            // Shows the line screen; it relies on case 44 having created lineScreen.
            case 50: {
                showingLineMode = true;
                setScreen(lineScreen);
                break;
            }

            // Returns to whichever line view was shown last.
            case 51: {
                if (showingLineMode) {
                    this.onResult(50, null);
                } else {
                    this.onResult(49, null);
                }
                break;
            }

            // Steps to the next stop of the selected line, wrapping at the end. With 4 stops,
            // index 3 becomes 0. The map then centres on that stop in mode 7.
            case 52: {
                PoiGroup line = (PoiGroup)lines.getSelected();
                int linePos = line.selectedIndex;
                if (linePos < line.pois.size() - 1) {
                    line.selectedIndex = linePos + 1;
                } else {
                    line.selectedIndex = 0;
                }

                mainScreen.setMode(7);
                viewport.setCenter(line.currentPoint());
                mainScreen.refresh(true);
                break;
            }

            // Steps to the previous stop, wrapping at the start. With 4 stops, index 0 becomes 3.
            case 53: {
                PoiGroup line = (PoiGroup)lines.getSelected();
                int linePos = line.selectedIndex;
                if (linePos > 0) {
                    line.selectedIndex = linePos - 1;
                } else {
                    line.selectedIndex = line.pois.size() - 1;
                }

                mainScreen.setMode(7);
                viewport.setCenter(line.currentPoint());
                mainScreen.refresh(true);
                break;
            }

            case 54: {
                // Recent-city browser over the same city list that initialize loaded.
                RecentCityList cityBrowser = new RecentCityList(this, cityList);
                setScreen(cityBrowser);
                break;
            }

            case 55:
                if (!SearchManager.isIdle()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                searchModel.search((String)object, true);
                break;

            // The bus menu is built once; on later visits its selection is moved back to the first
            // item.
            case 56:
                if (busQueryMenu == null) {
                    busQueryMenu = new BusQueryMenu(this);
                } else {
                    busQueryMenu.selectFirstItem();
                }
                setScreen(busQueryMenu);
                break;

            // The city list is built once and its selection reset on reuse.
            case 57:
                if (citySelectList == null) {
                    citySelectList = new CitySelectList(this);
                } else {
                    citySelectList.resetSelection();
                }
                setScreen(citySelectList);
                break;

            case 58: {
                // Flight query alert wired to this controller.
                setScreen(new FlightQueryAlert(this));
                break;
            }

            case 59: {
                // Returns to the main screen and then dials the service number.
                callServiceNumber();
                break;
            }

            // A helper thread shows a blank screen and sleeps two seconds while this thread reads
            // the bufferMargin property. join then holds the start-up chain until those two
            // seconds have passed, and only then does case 69 run. An interrupt during join
            // reaches the outer catch.
            case 60: {
                // 显示空白页的同时读取配置
                Thread blankThread = new Thread() {
                    public void run() {
                        MainMIDlet.setScreen(new BlankScreen());
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Log.debug("Sleep Error!", e);
                        }
                    }
                };
                blankThread.start();
                applyBufferMargin();
                blankThread.join();
                onResult(69, null);
                break;
            }

            case 61: {
                // SMS share form wired to this controller.
                setScreen(new ShareSmsForm(this));
                break;
            }

            // The first call builds everything; later calls only bring back the main screen.
            case 62: {
                if (!initialized) {
                    initialize();
                } else {
                    setScreen(mainScreen);
                }
                break;
            }

            // Network check. After a two-second pause, a prompt with an effectively endless
            // timeout and an exit button is shown. The loop polls every 50 ms for at most 41
            // rounds, until totalTime reaches 2050 and passes 2000, waiting for the prompt to
            // appear before the monitor starts and reports back here.
            case 63: {
                sleep(2000L);
                NetworkMonitor netDetector = NetworkMonitor.getInstance();

                ProgressBarCanvas networkPrompt = new ProgressBarCanvas("提示", "正在进行网络检测",
                        Long.MAX_VALUE, "退出", netDetector);
                networkPrompt.start2();

                int totalTime = 0;

                // 等待检测提示显示出来，最多 2 秒
                while (getCurrentScreen() != networkPrompt) {
                    sleep(50L);
                    totalTime += 50;
                    if (totalTime > 2000) {
                        break;
                    }
                }

                NetworkMonitor.setListener(this);
                netDetector.startMonitor();
                break;
            }

            // Both commands run the trial check, with this controller receiving its events.
            case 64:
            case 65: {
                TrialController.setEventSink(this);
                TrialController.checkTrial();
                break;
            }

            // Update check with false; case 71 makes the same call with true.
            case 66:
                VersionChecker.checkUpdate(this, false);
                break;

            // A non-null object is the user's choice from the notice, stored in record 10.
            // Start-up then continues with the network check when AppConfig reports support, and
            // with the trial check otherwise.
            case 67: {
                if (object != null) {
                    boolean check = ((Boolean)object).booleanValue();
                    storeVersionFilter(check);
                }
                if (AppConfig.isSupported()) {
                    this.onResult(63, null);
                } else {
                    this.onResult(65, null);
                }
                break;
            }

            case 68:
                exitApplication();
                break;

            // The notice form appears only when the platform is a model DeviceUtil knows or the
            // emulator id tested here, and the user has not stored the filter flag. Every other
            // case skips straight to case 67.
            case 69: {
                String platform = System.getProperty("microedition.platform");
                boolean versionFiltered = loadVersionFilter();
                // 模拟器或用户选择了“过滤此消息”时不再提示
                if ((!DeviceUtil.isKnownModel(platform) && !"SunMicrosystems_wtk".equals(platform))
                        || versionFiltered) {
                    onResult(67, null);
                } else {
                    setScreen(new NoticeForm(this));
                }
                break;
            }

            // Without update info, the thrown IllegalStateException is logged by the outer catch.
            // With it, the platform is asked to open the update address and the application exits,
            // saving its state.
            case 70: {
                if (!AppConfig2.hasUpdateInfo()) {
                    throw new IllegalStateException("不需要更新软件");
                } else {
                    String url = AppConfig2.getUpdateInfo().value;
                    try {
                        instance.platformRequest(url);
                        instance.exit();
                    } catch (Exception e) {
                        Log.debug("updateSoftware.", e);
                    }
                }
                break;
            }

            case 71:
                VersionChecker.checkUpdate(this, true);
                break;

            case 72: {
                // Shows a message sent by another module over the main screen.
                String message = (String)object;
                Log.showAlert(message, this.mainScreen);
                break;
            }

            // Locating by cell. The progress dialog opens before the request. If the model reports
            // that the request could not be sent, the dialog is closed at once and an alert
            // explains why.
            case 73: {
                if (!checkSearchEnabled()) {
                    return;
                }
                if (!SearchManager.isIdle()) {
                    return;
                }
                showSearchProgress();
                monitorSearch();
                boolean postCellInfo = searchModel.requestCellLocation();
                if (!postCellInfo) {
                    progressDialog.cancel();
                    progressDialog = null;
                    Log.showAlert("本机无法获取必要的参数信息，无法进行基站定位!", this.mainScreen);
                }
                break;
            }

            // Cell location completed. The item at index 1 is taken as the current position; a
            // failure to read it is logged and ends in the same alert as a missing item. A found
            // position is selected and centred at zoom 14 in mode 6.
            case 74: {
                if (!validateSearchResult()) {
                    return;
                }
                MapItem home = null;
                try {
				    home = searchModel.getItem(1);
				} catch (Exception e) {
					Log.debug("没有获取到基站信息", e);
				}
                if (home != null) {
                    searchModel.selectItem(1);
                    mainScreen.setMode(6);
                    viewport.setCenterLatLon(home.latitude, home.longitude, 14);
                    mainScreen.refresh(true);
                    setScreen(mainScreen);
                } else {
                    Log.showAlert("无法获取到我的当前位置!", mainScreen);
                }
                break;
            }

            // Centres on the current stop of the selected line at zoom 13, in mode 7.
            case 75: {
                PoiGroup line = (PoiGroup)lines.getSelected();
                this.viewport.setCenter(line.currentPoint());
                this.viewport.setZoom(13);

                mainScreen.setMode(7);
                mainScreen.refresh(true);
                setScreen(mainScreen);
                break;
            }

            default:
                break;
        }
        }catch (Throwable t) {
            t.printStackTrace();
            Log.debug("handleCommand()", t);
        }
    }

    /**
     * State is saved only if initialize got as far as the viewport. Save failures are ignored so
     * that exit always proceeds to notifyDestroyed.
     */
    private void exit() {
        if (viewport != null) {
            try {
                saveState();
            } catch (IOException e) {
                // do nothing by design
            } catch (RecordStoreException e) {
                // do nothing by design
            }
        }

        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Static route to exit for modules that hold no reference to the controller.
     */
    public static void exitApplication() {
        instance.exit();
    }

    /**
     * If a page change set the searching flag (cases 12 and 13), the flag is cleared and the new
     * page is drawn on the map. Otherwise the viewport takes the search zoom and case 29 opens the
     * result list, mode 0 for a search of all items and 2 otherwise.
     */
    private void startSearch(boolean searchAll) {
        if (mainScreen.searching) {
            mainScreen.setSearching(false);
            showSearchResult();
            return;
        }
        viewport.setZoom(searchModel.getZoom());
        int mode = searchAll ? 0 : 2;
        onResult(29, new Integer(mode));
    }

    /**
     * Each call builds a new relay and dialog, whose cancel button leads back to this controller;
     * the dialog times out after waitSeconds.
     */
    private void showSearchProgress() {
        SearchProgressRelay relay = new SearchProgressRelay(this);
        progressDialog = new ProgressBarCanvas("提示",
        							"正在搜索，请稍候!等待时间视当前网络而定！",
        							waitSeconds, 
        							"取消", 
        							relay);
        progressDialog.start2();
    }

    /**
     * The transfer form is fetched once and refreshed each time it is shown, so it reflects the
     * latest route result.
     */
    private void showTransferScreen() {
        if (transferScreen == null) {
            transferScreen = RouteSelectForm.getInstance(this, busService);
        }
        transferScreen.refresh();
        setScreen(transferScreen);
    }

    /**
     * 选中的结果改变后在地图上显示.
     * 
     * @param previous the selection before the change
     */
    private void selectStop(MapItem previous) {
        // Compares object identity, so choosing the item already selected changes nothing; a new
        // selection is focused on the map in mode 3.
        MapItem current = searchModel.getSelectedItem();
        if (previous == current) {
            return;
        }

        mainScreen.setMode(3);
        mainScreen.setFocus(current);
        mainScreen.refresh(true);
        setScreen(mainScreen);
    }

    /**
     * 切换城市 Switch the select city
     * 
     * @param cityId city id
     * @return Returns true if the city id is valid
     */
    private boolean switchCity(int cityId) {
        // Centres the viewport on the city at its own zoom level and records the city in
        // AppConfig2. The tile source is created only if still missing, and the three-dimensional
        // flag depends on whether the name equals the one literal tested here.
        District city = cityList.findCity(cityId);
        if (city == null) {
            return false;
        }

        this.viewport.setCenterLatLon(city.latitude, city.longitude, city.level);
        String cityName = city.name;
        AppConfig2.setCity(cityName, cityId);
        if (cityName.equals("三维北京")) {
            if (tileSource == null) mapView.tileSource = tileSource = new ImageLoader();
            mapView.threeDimensional = true;
        } else {
            if (tileSource == null) {
                tileSource = new ImageLoader();
                mapView.tileSource = tileSource;
            }
            mapView.threeDimensional = false;
        }
        return true;
    }

    /**
     * The display items are cleared even when search is off.
     */
    private static boolean checkSearchEnabled() {
        DisplayItems.setItems(null);

        if (searchEnabled) {
            return true;
        } else {
            Log.alert("联网搜索功能已关闭！");
            return false;
        }
    }

    /**
     * The station list is opened once and refreshed on each display.
     */
    private void showStationScreen() {
        if (schemeList == null) {
            schemeList = TransferSchemeList.open(this, busService);
        }
        schemeList.refreshList();
        setScreen(schemeList);
    }

    /**
     * Each model is checked for null because this can run before initialize has built everything.
     * It clears results, the pending nearby request and the display items, and then asks the VM to
     * collect garbage.
     */
    private void resetSearch() {
        if (searchModel != null) {
            searchModel.resetState();
        }
        if (busService != null) {
            busService.reset();
        }
        if (lines != null) {
            lines.reset();
        }
        if (mainScreen != null) {
            mainScreen.setMode(0);
        }

        DisplayItems.setItems(null);
        pendingSearch = null;

        System.gc();
    }

    /**
     * A search anchor gives both the centre and the zoom; without one, the map centres on the
     * first display item and keeps its current zoom.
     */
    private void showSearchResult() {
        MapItem anchor = searchModel.anchor;
        if (anchor != null) {
            viewport.setCenter(anchor);
            viewport.setZoom(searchModel.getZoom());
        } else {
            viewport.setCenter((MapItem)searchModel.getDisplayItems().elementAt(0));
        }

        mainScreen.resetView();
        mainScreen.setMode(2);
        mainScreen.refresh(true);
        setScreen(mainScreen);
    }

    /**
     * Returns true only when the last request recorded no error and no search is still running. A
     * SecurityException switches network search off through cancelNetwork, and any other error
     * shows a busy alert. The progress dialog is always closed under the lock. When no search is
     * running, the network is disabled, which makes a late case 39 return early.
     */
    private boolean validateSearchResult() {
    	HttpUtility answer = SearchManager.getCurrent();
        Exception exception = (answer == null) ? null : answer.lastError;
        boolean success = true;

        if (exception != null) {
            success = false;
            resetSearch();
            if (exception instanceof SecurityException) {
                cancelNetwork();
            } else {
                Log.showAlert("网络忙，请稍候再试！", mainScreen);
                Log.debug("checkBeforeFinishSearch", exception);
            }
        }

        synchronized (SearchManager.getLock()) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            if (SearchManager.isSearching()) {
                success = false;
            } else {
                SearchManager.disableNetwork();
            }
        }

        if (success) {
            clearPendingMessages();
            
            AppConfig2.disablePhone();
            AppConfig2.disableSim();
        }

        return success;
    }

    /**
     * Each pass reads and removes element 0, so after size passes the vector is empty. A
     * StringItem is saved as the last start, a StringRecord as the last end, and other entries are
     * simply dropped.
     */
    private static void clearPendingMessages() {
    	Vector answers = DisplayItems.getItems();
        for (int i = 0, size = answers.size(); i < size; i++) {
            ReplyHandler answer = (ReplyHandler)answers.elementAt(0);
            if (answer instanceof StringItem) {
                String lastStart = ((StringItem)answer).text;
                saveLastStart(lastStart);
            } else if (answer instanceof StringRecord) {
                String lastEnd = ((StringRecord)answer).text;
                saveLastEnd(lastEnd);
            }
            answers.removeElementAt(0);
        }
    }

    /**
     * Saves the map position, zoom and city id to record store 2.
     */
    private void saveState() throws IOException, RecordStoreException {
        // Writes four ints, 16 bytes in all, in the order centre x, centre y, zoom, city id;
        // loadState reads them back in the same order.
        int cx = viewport.offsetX;
        int cy = viewport.offsetY;
        int zoom = viewport.zoom;
        int cityId = AppConfig2.getCityCode();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        output.writeInt(cx);
        output.writeInt(cy);
        output.writeInt(zoom);
        output.writeInt(cityId);

        output.flush();
        byte[] buf = baos.toByteArray();

        baos.close();
        output.close();

        RmsStore.storeRecord(2, buf);
    }

    /**
     * Returns null for an empty record, otherwise the four values as {x, y, zoom, cityId}.
     */
    private static int[] loadState() throws RecordStoreException, IOException {
        byte[] bytes = RmsStore.loadRecord(2);
        if (bytes.length == 0) {
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream input = new DataInputStream(bais);

        int cx = input.readInt();
        int cy = input.readInt();
        int zoom = input.readInt();
        int cityId = input.readInt();

        input.close();
        bais.close();

        return new int[] {cx, cy, zoom, cityId
        };
    }

    /**
     * Restores the map position, zoom and city saved in record store 2.
     * 
     * @return Returns true if the state is restored.
     */
    private boolean restoreState() {
        // Read errors are logged and end in false. An id missing from the city list leaves the
        // AppConfig2 city unchanged. The three-dimensional flag here comes from comparing the
        // stored id with 9999, while switchCity decides by city name.
        int[] screenData = null;

        try {
            screenData = loadState();
        } catch (RecordStoreException e) {
            Log.debug("load city excetption", e);
        } catch (IOException e) {
            Log.debug("load city excetption", e);
        }

        if (screenData != null) {
            // 恢复上次地图中心位置
            viewport.setViewport(screenData[0], screenData[1], screenData[2]);

            // 城市数据
            int cityId = screenData[3];
            District city = cityList.findCity(cityId);
            if (city != null) {
                AppConfig2.setCity(city.name, cityId);
            }

            if (screenData[3] == 9999) {
                mapView.threeDimensional = true;
            } else {
                mapView.threeDimensional = false;
            }
            return true;
        }

        return false;
    }

    /**
     * Reads the bufferMargin application property; a missing or non-numeric value leaves the tile
     * margin as it was.
     */
    private void applyBufferMargin() {
        String result = getAppProperty("bufferMargin");
        if (result != null) {
            try {
                int margin = Integer.parseInt(result);

                AppConfig.setTileMargin(margin);
            }
            catch (NumberFormatException e) {
                return;
            }
        }
    }

    /**
     * A null IMEI leaves the stored phone code unchanged.
     */
    public static void loadImei() {
        String imei = DeviceUtil.getImei();
        if (imei != null) {
            AppConfig2.setPhoneCode(imei);
        }
    }

    /**
     * A null IMSI leaves the stored SIM code unchanged.
     */
    public static void loadImsi() {
        String imsi = DeviceUtil.getImsi();
        if (imsi != null) {
            AppConfig2.setSimCode(imsi);
        }
    }

    /**
	 * 上次使用的起点.
	 */
    public static void loadLastStart() {
        // Reverses saveLastStart for record 3: decode the bytes, then read one UTF string; an
        // empty record or a read failure leaves AppConfig2 unchanged.
        byte[] bytes = RmsStore.loadRecord(3);

        if (bytes.length == 0) {
            return;
        }

        bytes = ByteCodec.decrypt(bytes);

        String item = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream input = new DataInputStream(bais);
        try {
            item = input.readUTF();
        } catch (IOException e) {
            // do nothing by design
        } finally {
            try {
                input.close();
                bais.close();
            } catch (IOException e) {
            	// do nothing by design
            }
        }

        if (item != null) {
            AppConfig2.setLastStart(item);
        }
    }

    /**
     * 记录前一次起点.
     * 
     * @param start
     */
    public static void saveLastStart(String start) {
        // AppConfig2 is updated before encoding, so the value in memory changes even if writing
        // fails. The string is written with writeUTF as a two-byte length followed by modified
        // UTF-8, then encoded and stored in record 3.
        if (start == null) {
            return;
        }

        AppConfig2.setLastStart(start);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        byte[] bytes = null;
        try {
            output.writeUTF(start);

            bytes = baos.toByteArray();
        } catch (IOException e) {
            // do nothing by design
        } finally {
            try {
                baos.close();
                output.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }

        if (bytes != null) {
            bytes = ByteCodec.encrypt(bytes);

            RmsStore.storeRecord(3, bytes);
        }
    }

    /** 前一次终点. */
    public static void loadLastEnd() {
        // Same layout as loadLastStart but for record 7; initialize calls it during start-up.
        byte[] bytes = RmsStore.loadRecord(7);

        if (bytes.length == 0) {
            return;
        }

        bytes = ByteCodec.decrypt(bytes);

        String item = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream input = new DataInputStream(bais);
        try {
            item = input.readUTF();
        } catch (IOException e) {
            // do nothing by design
        } finally {
            try {
                input.close();
                bais.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }

        if (item != null) {
            AppConfig2.setLastEnd(item);
        }
    }

    /**
     * Same layout as saveLastStart but for record 7; null is ignored.
     */
    public static void saveLastEnd(String end) {
        if (end == null) {
            return;
        }

        AppConfig2.setLastEnd(end);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        byte[] bytes = null;
        try {
            output.writeUTF(end);

            bytes = baos.toByteArray();
        } catch (IOException e) {
            // do nothing by design
        } finally {
            try {
                baos.close();
                output.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }

        if (bytes != null) {
            bytes = ByteCodec.encrypt(bytes);

            RmsStore.storeRecord(7, bytes);
        }
    }

    /**
     * The category field is used as the phone number. A null or empty value throws, which the
     * caller's catch logs. After dialling, a DelayedTaskThread is started with the main screen and
     * the item.
     */
    private void dialPoi(MapItem poi) {
        if (poi.category == null || poi.category.length() == 0) {
            throw new RuntimeException("POI电话号码为空！");
        }

        dialNumber(poi.category);

        new DelayedTaskThread(mainScreen, poi).start();
    }

    /** 拨打服务电话. */
    private void callServiceNumber() {
        // The delayed task is started and the main screen set before dialling, the reverse of the
        // order in dialPoi.
        new DelayedTaskThread(mainScreen).start();
        setScreen(mainScreen);

        dialNumber(AppConfig2.getServiceNumber());
    }

    /**
     * Builds a tel: URI. On failure the exception message picks the alert: a message starting with
     * invalid gets the format alert, one starting with tel: not supported gets the no-dialling
     * alert, and anything else, including null, gets the generic retry alert.
     */
    private void dialNumber(String number) {
        try {
            platformRequest(new StringBuffer().append("tel:").append(number).toString());
        } catch (ConnectionNotFoundException e) {
            Log.debug(new StringBuffer().append("call ").append(number).toString(), e);
            String content = e.getMessage();
            String info = null;
            if (content != null && content.startsWith("invalid")) {
                info = "该电话号码格式不受支持！";
            } else if (content != null && content.startsWith("tel: not supported")) {
                info = "您的手机不支持从本程序中直接拨号！";
            } else {
                info = "去电时异常，请稍候再试！";
            }
            Log.showAlert(info, mainScreen);
        }
    }

    /**
     * Reports whether the current displayable is actually visible.
     */
    public static boolean isScreenShown() {
        return display.getCurrent().isShown();
    }

    /**
     * Static access to the controller set in the constructor.
     */
    public static MainMIDlet getInstance() {
        return instance;
    }

    /** 拨号后把程序界面重新显示出来. */
    public static void execute(BackgroundTask task) {
        // The task must itself be a Displayable; otherwise the cast throws.
        display.setCurrent((Displayable)task);
    }

    /**
     * Stores a single boolean byte in record 10; failures are logged and nothing is stored.
     */
    private static void storeVersionFilter(boolean isVersionFilter) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        byte[] bytes = null;
        try {
            output.writeBoolean(isVersionFilter);
            output.flush();
            bytes = baos.toByteArray();

            RmsStore.storeRecord(10, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("MainMIDlet stroreVersionFilter()", e);
        } finally {
            try {
                baos.close();
                output.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }
    }

    /**
     * An empty record or a failed read both give false, so the notice is shown again.
     */
    private static boolean loadVersionFilter() {
        boolean isVersionFiltered = false;

        byte[] data = RmsStore.loadRecord(10);
        if (data.length == 0) {
            return false;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(bais);

        try {
            isVersionFiltered = input.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("MainMIDlet loadVersionFilter()", e);
        } finally {
            try {
                input.close();
                bais.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }
        return isVersionFiltered;
    }

    /**
     * Does nothing without plans or for an index outside 0 to count minus 1. Otherwise it selects
     * the plan and shows it in mode 4, centred and zoomed to fit its points.
     */
    private void selectSearchResult(int position) {
        if (busService.plans == null || busService.plans.size() == 0) {
            return;
        }

        int count = busService.plans.size();
        if (position >= 0 && position < count) {
            busService.setSelectedPlan(position);
            SearchResult plan = busService.getSelectedPlan();
            mainScreen.setMode(4);
            viewport.setCenter(plan.center);
            viewport.fitToPoints(plan.items);
            mainScreen.refresh(true);
            setScreen(mainScreen);
        }
    }

    /**
     * Wraps display.getCurrent for other modules; case 63 polls it while waiting for its prompt.
     */
    public static Displayable getCurrentScreen() {
        return display.getCurrent();
    }

    public static Display getDisplay() {
        return display;
    }

    /**
     * Lets the anonymous thread in monitorSearch read the main screen field through a static
     * method.
     */
    public static MainScreen getMainScreen(MainMIDlet instance) {
        return instance.mainScreen;
    }
}
