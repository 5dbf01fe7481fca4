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

import unnamed.BlankScreen;
import unnamed.BusRouteScreen;
import unnamed.BusService;
import unnamed.CancelSearchListener;
import unnamed.City;
import unnamed.CityBrowserScreen;
import unnamed.CityList;
import unnamed.CityListLoader;
import unnamed.CityScreen;
import unnamed.Codec;
import unnamed.DefaultLocator;
import unnamed.DeviceUtils;
import unnamed.DialThread;
import unnamed.FavoritesScreen;
import unnamed.History;
import unnamed.HistoryItem;
import unnamed.HistoryScreen;
import unnamed.InfoScreen;
import unnamed.KeywordSearch;
import unnamed.LastEndMessage;
import unnamed.LastStartMessage;
import unnamed.Launcher;
import unnamed.LineListScreen;
import unnamed.LineScreen;
import unnamed.Locator;
import unnamed.MainMenu;
import unnamed.MainScreen;
import unnamed.MapRenderer;
import unnamed.MapState;
import unnamed.MapView;
import unnamed.MessageQueue;
import unnamed.NetConfig;
import unnamed.NetworkDetector;
import unnamed.OptionsScreen;
import unnamed.PendingMessage;
import unnamed.Plan;
import unnamed.Poi;
import unnamed.PoiStore;
import unnamed.PopupScreen;
import unnamed.ProgressDialog;
import unnamed.QuickSearchScreen;
import unnamed.RecordStorage;
import unnamed.Reporter;
import unnamed.ResultListener;
import unnamed.ResultScreen;
import unnamed.SearchFormScreen;
import unnamed.SearchModel;
import unnamed.SearchRequest;
import unnamed.SearchResult;
import unnamed.SearchState;
import unnamed.Settings;
import unnamed.SettingsScreen;
import unnamed.SplashScreen;
import unnamed.StationScreen;
import unnamed.TransferScreen;
import unnamed.TransferSearchScreen;
import unnamed.UserDialog;
import unnamed.VersionNoticeScreen;

/**
 * 主控制器, 控制流程管理，子模块间的交互.
 */

public class MainMIDlet extends MIDlet implements ResultListener {

    private static Display display;

    private static MainMIDlet instance;

    private MainScreen mainScreen;

    private MapState cityData;

    private TransferSearchScreen routeScreen;

    private SearchModel searchModel;

    private ResultScreen resultScreen;

    private BusService busService;

    private TransferScreen transferScreen;

    private StationScreen stationScreen;

    private boolean firstStart = true;

    private BusRouteScreen pointSelectScreen;

    private SearchRequest pendingSearch;

    private ProgressDialog progressDialog;

    private KeywordSearch keywordSearch;

    private History history;

    private LineScreen lineScreen;

    private int waitSeconds = 60;

    private SettingsScreen settingsScreen;

    private boolean showingLineMode;

    private FavoritesScreen favoriteScreen;

    private CityList cityList;

    private boolean dataLoaded = false;

    // 输出组件
    private MapView mapView;

    private Locator locator;

    private boolean initialized = false;

    public MainMIDlet() {
        display = Display.getDisplay(this);
        instance = this;
        Reporter.trace("登陆");
    }

    public void startApp() {
    	if (firstStart) {
            loadMcc();
            loadMnc();
            firstStart = false;
            setScreen(new SplashScreen(this));
        }
    }

    /** 引导中的初始化操作。 */
    private synchronized void initialize() {
        try {
            do {
                try {
                    cityList = CityListLoader.load();
                    break;
                } catch (IOException e) {
                    Reporter.showError("加载城市列表信息失败，软件已被破坏，请重新下载软件！");
                    return;
                }
            } while (true);

            waitSeconds = 60;

            // 创建数据模型
            cityData = MapState.getInstance();
            busService = BusService.create(this);
            searchModel = SearchModel.create(this);
            history = new History(5);

            // 创建视图
            mainScreen = new MainScreen(this, cityData, searchModel, busService, history);

            // 创建地图视图
            mapView = new MapView(mainScreen.getWidth(), mainScreen.getHeight(), MapRenderer.create());
            MapView.configure(Settings.getMapConfig());
            mainScreen.mapView = mapView;
            mainScreen.init();

            loadLastEnd();

            // 没有保存过的地图状态时先选择城市
            if (RecordStorage.load(2).length == 0) {
                setScreen(new CityScreen(this, cityList, false));
            } else {
                restoreState();

                mapView.locator = locator = new DefaultLocator();
                mapView.moveTo(cityData.x, cityData.y, cityData.zoom);

                dataLoaded = true;
                new Thread(mapView).start();
                sleep(1800L);
                setScreen(mainScreen);
            }
            initialized = true;
        }
        catch (Throwable t) {
            Reporter.report("start", t);
        }
    }

    public static boolean isSearchEnabled() {
        return searchEnabled;
    }

    public static void cancelNetwork() {
    	SearchState.setCancelled(true);

        searchEnabled = false;
        Reporter.showMessage("您已取消联网，本次搜索功能已关闭！", instance.mainScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }

    private void monitorSearch() {
        if (!SearchState.isActive()) {
            return;
        }

        new Thread() {
            public void run() {
                while (display.getCurrent() == getMainScreen(MainMIDlet.this)) {
                    MainMIDlet.sleep(30L);
                }

                SearchState.release();
            }
        }.start();
    }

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
                display.setCurrent(alert, displayable);
            } else {
                display.setCurrent(alert);
            }
        }
    }

    public static void setScreen(Displayable displayable) {
        if (display.getCurrent() instanceof Alert) {
            if (displayable instanceof Alert) {
                showAlert((Alert)displayable, null);
                return;
            }
        }
        display.setCurrent(displayable);
    }

    private static boolean searchEnabled = true;

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        }
        catch (InterruptedException e) {
            Reporter.trace("sleepSomeTime");
        }
    }

    /**
     * 处理各模块发来的命令.
     */
    public final void onResult(int index, Object object) {
        try {
	        switch (index) {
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
                    setScreen(new PopupScreen(this, display.getCurrent()));
                } else {
                    setScreen(screen);
                }
                break;
            }

            case 4: {
                int position = ((Integer)object).intValue();
                Poi previous = searchModel.getSelected();
                searchModel.select(position);
                selectStop(previous);
                break;
            }

            case 5:
                Reporter.showError("出现严重读写错误，搜索功能已关闭！请检查资源文件路径是否合法！");
                break;

            case 6:
                if (!checkSearchEnabled()) {
                    return;
                }
                routeScreen = TransferSearchScreen.create(this);
                monitorSearch();
                setScreen(routeScreen);
                break;

            case 7:
                if (!SearchState.tryStart()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                searchModel.searchKeyword((String)object, false);
                break;

            case 9: {
                if (!checkSearchEnabled()) {
                    return;
                }
                resetSearch();
                Poi scope;
                if (searchModel.getSelected() != null) {
                    scope = PoiStore.newPoi();
                    scope.copyFrom(searchModel.getSelected());
                } else {
                    scope = cityData.getCenterPoi();
                }

                if (searchModel.isReady()) {
                    resultScreen = ResultScreen.create(this, searchModel, scope);
                    PoiStore.add(scope);
                    setScreen(resultScreen);
                    monitorSearch();
                } else {
                    Reporter.showError("出现严重读写错误，搜索功能已关闭！请检查资源文件路径是否合法！");
                }
                break;
            }

            case 10: {
                if (object == null) {
                    setScreen(this.mainScreen);
                    return;
                }
                if (!SearchState.tryStart()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                SearchRequest tag = (SearchRequest)object;
                pendingSearch = tag;
                int position = tag.index;
                String keyword = tag.keyword;
                Poi station = tag.point;
                if (!station.isLocated()) {
                    this.onResult(37, tag);
                    return;
                }
                searchModel.searchAround(keyword, position, station);
                break;
            }

            case 11: {
                int position = ((Integer)object).intValue();
                if (!searchModel.isValidIndex(position)) {
                    return;
                }
                Poi previous = searchModel.getSelected();
                searchModel.select(position);
                selectStop(previous);
                break;
            }

            case 12:
                if (!searchModel.hasNextPage()) {
                    return;
                }

                if (!SearchState.tryStart()) {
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

            case 13:
                if (!searchModel.hasPreviousPage()) {
                    return;
                }

                if (!SearchState.tryStart()) {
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

            case 14: {
                Poi selected = searchModel.getSelected();
                if (selected == null) {
                    Reporter.showError("没有选择公交起点请选择公交起点！");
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
                Poi selected = searchModel.getSelected();
                if (selected == null) {
                    Reporter.showError("没有选择公交终点！请选择公交终点！");
                    return;
                }
                if (pointSelectScreen == null) {
                    pointSelectScreen = BusRouteScreen.create(this);
                }
                pointSelectScreen.setEnd(selected);
                setScreen(pointSelectScreen);
                break;
            }

            case 16:
                mainScreen.setMode(2);
                searchModel.resetSelection();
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
                pointSelectScreen = BusRouteScreen.create(this);
                setScreen(pointSelectScreen);
                monitorSearch();
                break;

            case 19: {
                if (!SearchState.tryStart()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                Poi[] points = (Poi[])object;
                Poi start = points[0];
                Poi end = points[1];
                busService.search(start, end);
                break;
            }

            case 20: {
                if (!SearchState.tryStart()) {
                    return;
                }
                showSearchProgress();
                Poi[] points = (Poi[])object;
                Poi start = points[0];
                Poi end = points[1];
                try {
                    busService.search(start, end);
                } catch (IOException e) {
                    e.printStackTrace();
                    Reporter.report("网络忙，请稍后再试！", e);
                }
                break;
            }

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
                CityScreen lsc = new CityScreen(this, cityList, true);
                setScreen(lsc);
                break;
            }

            case 25: {
                resetSearch();
                int cityCode = ((Integer)object).intValue();
                boolean changed = switchCity(cityCode);
                if (!dataLoaded) {
                    mapView.moveTo(cityData.x, cityData.y, cityData.zoom);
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
                Displayable quickSearchScreen = QuickSearchScreen.create(mainScreen);
                setScreen(quickSearchScreen);
                break;
            }

            case 29: {
            	int mode = ((Integer)object).intValue();
                LineListScreen lineList = new LineListScreen(searchModel, this);
                searchModel.resetSelection();
                lineList.setup(mode, null);
                lineList.show();
                break;
            }

            case 30:
                if (!searchModel.hasPreviousPage()) {
                    return;
                }

                if (!SearchState.tryStart()) {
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

                if (!SearchState.tryStart()) {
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

            case 33:
                resetSearch();
                mainScreen.refresh(false);
                setScreen(mainScreen);
                break;

            case 34:
                if (!validateSearchResult()) {
                    return;
                }
                switch (busService.status) {
                case 0:
                    Reporter.showMessage("本区域暂无公交数据！", mainScreen);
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

            case 36:
                if (!validateSearchResult()) {
                    return;
                }
                ((Integer)object).intValue();
                startSearch(false);
                break;

            case 37: {
                SearchRequest request = (SearchRequest)object;
                Poi point = request.point;
                searchModel.searchKeyword(point.getName(), false);
                break;
            }

            case 38: {
                try {
                    if (!validateSearchResult()) {
                        return;
                    }

                    // 选择起点后检查终点
                    if (pendingSearch != null) {
                        if (searchModel.getResults().size() > 0) {
                            LineListScreen lineDialog = new LineListScreen(searchModel, this);
                            lineDialog.setup(1, pendingSearch);
                            lineDialog.show();
                        } else {
                            Reporter.showMessage("您指定的中心位置\"" + pendingSearch.point.getName() + "\"没有匹配结果", mainScreen);
                        }
                        return;
                    }
                    ((Integer)object).intValue();
                    startSearch(true);
                } catch (Exception e) {
                    Reporter.report("finish simple.", e);
                }
                break;
            }

            case 39: {
                synchronized (SearchState.getLock()) {
                    // 避免重入
                    if (!SearchState.isPending()) {
                        return;
                    } else {
                        SearchState.cancel();
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    boolean lostNetwork = ((Boolean)object).booleanValue();
                    MainScreen screen = mainScreen;
                    mainScreen.refresh(false);
                    resetSearch();

                    if (lostNetwork) {
                        Reporter.showMessage("网络忙，请稍候再试！", screen);
                    } else {
                        setScreen(screen);
                    }
                }
                break;
            }

            case 40:
                exit();
                break;

            case 42:
                dialPoi(searchModel.getSelected());
                break;

            case 43:
                if (!checkSearchEnabled()) {
                    return;
                }
                setScreen(SearchFormScreen.create(this));
                monitorSearch();
                break;

            case 44:
                if (!validateSearchResult()) {
                    return;
                }

                if (keywordSearch.noBusData) {
                    Reporter.showMessage("本区域暂无公交数据！", mainScreen);
                    return;
                }

                if (lineScreen == null) {
                    lineScreen = LineScreen.create(this, history);
                }
                lineScreen.refresh();
                showingLineMode = true;
                this.onResult(50, null);
                break;

            case 45: {
                if (!SearchState.tryStart()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                if (history == null) {
                    history = new History(5);
                }
                if (keywordSearch == null) {
                    keywordSearch = new KeywordSearch(this, history);
                }
                String keyword = (String)object;
                keywordSearch.search(keyword);
                break;
            }

            case 46: {
                HistoryItem hs = (HistoryItem)history.current();
                cityData.setFocus(hs.poi);
                cityData.setZoom(hs.zoom);
                mainScreen.setMode(5);
                mainScreen.refresh(true);
                setScreen(mainScreen);
                break;
            }

            case 47:
                if (!SearchState.tryStart()) {
                    return;
                }
                history.prepare();
                showSearchProgress();
                keywordSearch.nextPage();
                break;

            case 48:
                if (!SearchState.tryStart()) {
                    return;
                }
                history.prepare();
                showSearchProgress();
                keywordSearch.previousPage();
                break;

            case 49: {
                HistoryScreen historyDialog = new HistoryScreen(this, history);
                setScreen(historyDialog);
                showingLineMode = false;
                break;
            }

            case 50: {
                showingLineMode = true;
                setScreen(lineScreen);
                break;
            }

            case 51: {
                if (showingLineMode) {
                    this.onResult(50, null);
                } else {
                    this.onResult(49, null);
                }
                break;
            }

            case 52: {
                HistoryItem hs2 = (HistoryItem)history.current();
                int linePos = hs2.position;
                if (linePos < hs2.points.size() - 1) {
                    hs2.position = linePos + 1;
                } else {
                    hs2.position = 0;
                }

                mainScreen.setMode(7);
                cityData.setFocus(hs2.currentPoint());
                mainScreen.refresh(true);
                break;
            }

            case 53: {
                HistoryItem hsLeft = (HistoryItem)history.current();
                int lineLeft = hsLeft.position;
                if (lineLeft > 0) {
                    hsLeft.position = lineLeft - 1;
                } else {
                    hsLeft.position = hsLeft.points.size() - 1;
                }

                mainScreen.setMode(7);
                cityData.setFocus(hsLeft.currentPoint());
                mainScreen.refresh(true);
                break;
            }

            case 54: {
                CityBrowserScreen cityBrowser = new CityBrowserScreen(this, cityList);
                setScreen(cityBrowser);
                break;
            }

            case 55:
                if (!SearchState.tryStart()) {
                    return;
                }
                resetSearch();
                showSearchProgress();
                searchModel.searchKeyword((String)object, true);
                break;

            case 56:
                if (settingsScreen == null) {
                    settingsScreen = new SettingsScreen(this);
                } else {
                    settingsScreen.refresh();
                }
                setScreen(settingsScreen);
                break;

            case 57:
                if (favoriteScreen == null) {
                    favoriteScreen = new FavoritesScreen(this);
                } else {
                    favoriteScreen.refresh();
                }
                setScreen(favoriteScreen);
                break;

            case 58: {
                setScreen(new OptionsScreen(this));
                break;
            }

            case 59: {
                callServiceNumber();
                break;
            }

            case 60: {
                // 显示空白页的同时读取配置
                Thread blankThread = new Thread() {
                    public void run() {
                        MainMIDlet.setScreen(new BlankScreen());
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                            Reporter.report("Sleep Error!", e);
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
                setScreen(new InfoScreen(this));
                break;
            }

            case 62: {
                if (!initialized) {
                    initialize();
                } else {
                    setScreen(mainScreen);
                }
                break;
            }

            case 63: {
                sleep(2000L);
                NetworkDetector netDetector = NetworkDetector.create();

                ProgressDialog networkConnectPromote = new ProgressDialog("提示", "正在进行网络检测",
                        Long.MAX_VALUE, "退出", netDetector);
                networkConnectPromote.show();

                int totalTime = 0;

                // 等待检测提示显示出来，最多 2 秒
                while (getCurrentScreen() != networkConnectPromote) {
                    sleep(50L);
                    totalTime += 50;
                    if (totalTime > 2000) {
                        break;
                    }
                }

                NetworkDetector.check(this);
                netDetector.stop();
                break;
            }

            case 64:
            case 65: {
                Launcher.init(this);
                Launcher.start();
                break;
            }

            case 66:
                UserDialog.show(this, false);
                break;

            case 67: {
                if (object != null) {
                    boolean check = ((Boolean)object).booleanValue();
                    storeVersionFilter(check);
                }
                if (NetConfig.isNetworkAvailable()) {
                    this.onResult(63, null);
                } else {
                    this.onResult(65, null);
                }
                break;
            }

            case 68:
                exitApplication();
                break;

            case 69: {
                String platform = System.getProperty("microedition.platform");
                boolean isLoadVersionFilter = loadVersionFilter2();
                // 模拟器或用户选择了“过滤此消息”时不再提示
                if ((!DeviceUtils.isEmpty(platform) && !platform.equals("SunMicrosystems_wtk"))
                        || isLoadVersionFilter) {
                    onResult(67, null);
                } else {
                    VersionNoticeScreen versionCheckSuccessPromote = new VersionNoticeScreen(this);
                    setScreen(versionCheckSuccessPromote);
                }
                break;
            }

            case 70: {
                if (!Settings.hasUpdate()) {
                    throw new IllegalStateException("不需要更新软件");
                } else {
                    String url = Settings.getUpdateInfo().url;
                    try {
                        instance.platformRequest(url);
                        instance.exit();
                    } catch (Exception e) {
                        Reporter.report("updateSoftware.", e);
                    }
                }
                break;
            }

            case 71:
                UserDialog.show(this, true);
                break;

            case 72: {
                String message = (String)object;
                Reporter.showMessage(message, this.mainScreen);
                break;
            }

            case 73: {
                if (!checkSearchEnabled()) {
                    return;
                }
                if (!SearchState.tryStart()) {
                    return;
                }
                showSearchProgress();
                monitorSearch();
                boolean postCellInfo = searchModel.requestCellLocation();
                if (!postCellInfo) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    Reporter.showMessage("本机无法获取必要的参数信息，无法进行基站定位!", this.mainScreen);
                }
                break;
            }

            case 74: {
                if (!validateSearchResult()) {
                    return;
                }
                Poi home = null;
                try {
				    home = searchModel.getResult(1);
				} catch (Exception e) {
					Reporter.report("没有获取到基站信息", e);
				}
                if (home != null) {
                    searchModel.select(1);
                    mainScreen.setMode(6);
                    cityData.setPosition(home.x, home.y, 14);
                    mainScreen.refresh(true);
                    setScreen(mainScreen);
                } else {
                    Reporter.showMessage("无法获取到我的当前位置!", mainScreen);
                }
                break;
            }

            case 75: {
                HistoryItem hv = (HistoryItem)history.current();
                this.cityData.setFocus(hv.currentPoint());
                this.cityData.setZoom(13);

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
            Reporter.report("handleCommand()", t);
        }
    }

    private void exit() {
        if (cityData != null) {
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

    public static void exitApplication() {
        instance.exit();
    }

    private void startSearch(boolean searchAll) {
        if (mainScreen.searching) {
            mainScreen.setSearching(false);
        }
        cityData.setZoom(searchModel.getZoom());
        int mode = searchAll ? 0 : 2;
        onResult(29, new Integer(mode));
    }

    private void showSearchProgress() {
    	int duration = waitSeconds;
        CancelSearchListener relay = new CancelSearchListener(this);
        progressDialog = new ProgressDialog("提示",
        							"正在搜索，请稍候!等待时间视当前网络而定！",
        							duration, 
        							"取消", 
        							relay);
        progressDialog.show();
    }

    private void showTransferScreen() {
        if (transferScreen == null) {
            transferScreen = TransferScreen.create(this, busService);
        }
        transferScreen.refresh();
        setScreen(transferScreen);
    }

    /**
     * 选中的结果改变后在地图上显示.
     * 
     * @param previous the selection before the change
     */
    private void selectStop(Poi previous) {
        Poi current = searchModel.getSelected();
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
        City city = cityList.findById(cityId);
        if (city == null) {
            return false;
        }

        this.cityData.setPosition(city.x, city.y, city.zoom);
        String cityName = city.name;
        Settings.setCity(cityName, cityId);
        if (cityName.equals("三维北京")) {
            mapView.threeDimensional = true;
        } else {
            if (locator == null) {
                locator = new DefaultLocator();
                mapView.locator = locator;
            }
            mapView.threeDimensional = false;
        }
        return true;
    }

    private static boolean checkSearchEnabled() {
        MessageQueue.setTarget(null);

        if (searchEnabled) {
            return true;
        } else {
            Reporter.showError("联网搜索功能已关闭！");
            return false;
        }
    }

    private void showStationScreen() {
        if (stationScreen == null) {
            stationScreen = StationScreen.create(this, busService);
        }
        stationScreen.refresh();
        setScreen(stationScreen);
    }

    private void resetSearch() {
        if (searchModel != null) {
            searchModel.reset();
        }
        if (busService != null) {
            busService.reset();
        }
        if (history != null) {
            history.reset();
        }
        if (mainScreen != null) {
            mainScreen.setMode(0);
        }

        MessageQueue.setTarget(null);
        pendingSearch = null;

        System.gc();
    }

    private void showSearchResult() {
        Poi anchor = searchModel.anchor;
        if (anchor != null) {
            cityData.setFocus(anchor);
            cityData.setZoom(searchModel.getZoom());
        } else {
            cityData.setFocus((Poi)searchModel.getResults().elementAt(0));
        }

        mainScreen.resetView();
        mainScreen.setMode(2);
        mainScreen.refresh(true);
        setScreen(mainScreen);
    }

    private boolean validateSearchResult() {
    	SearchResult answer = SearchState.getResult();
        Exception exception = (answer == null) ? null : answer.error;
        boolean success = true;

        if (exception != null) {
            success = false;
            resetSearch();
            if (exception instanceof SecurityException) {
                cancelNetwork();
            } else {
                MainScreen screen = mainScreen;
                String info = "网络忙，请稍候再试！";
                Reporter.showMessage(info, screen);
                Reporter.report("checkBeforeFinishSearch", exception);
            }
        }

        synchronized (SearchState.getLock()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (SearchState.isFinished()) {
                success = false;
            } else {
                SearchState.setFinished();
            }
        }

        if (success) {
            clearPendingMessages();
            
            Settings.commitSearch();
            Settings.commitHistory();
        }

        return success;
    }

    private static void clearPendingMessages() {
    	Vector answers = MessageQueue.getMessages();
        for (int i = 0, size = answers.size(); i < size; i++) {
            PendingMessage answer = (PendingMessage)answers.elementAt(0);
            if (answer instanceof LastStartMessage) {
                String lastStart = ((LastStartMessage)answer).value;
                saveLastStart(lastStart);
            } else if (answer instanceof LastEndMessage) {
                String lastEnd = ((LastEndMessage)answer).value;
                saveLastEnd(lastEnd);
            }
            answers.removeElementAt(0);
        }
    }

    /**
     * Saves the map position, zoom and city id to record store 2.
     */
    private void saveState() throws IOException, RecordStoreException {
        int cx = cityData.x;
        int cy = cityData.y;
        int zoom = cityData.zoom;
        int cityId = Settings.getCityId();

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

        RecordStorage.save(2, buf);
    }

    private static int[] loadState() throws RecordStoreException, IOException {
        byte[] bytes = RecordStorage.load(2);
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
        int[] buf = null;

        try {
            buf = loadState();
        } catch (RecordStoreException e) {
            Reporter.report("load city excetption", e);
        } catch (IOException e) {
            Reporter.report("load city excetption", e);
        }

        if (buf != null) {
            int[] screenData = buf;

            // 恢复上次地图中心位置
            cityData.setPosition(screenData[0], screenData[1], screenData[2]);

            // 城市数据
            int cityId = screenData[3];
            City city = cityList.findById(cityId);
            if (city != null) {
                String cityName = city.name;
                Settings.setCity(cityName, cityId);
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

    private void applyBufferMargin() {
        String result = getAppProperty("bufferMargin");
        if (result != null) {
            try {
                int margin = Integer.parseInt(result);

                NetConfig.setBufferMargin(margin);
            }
            catch (NumberFormatException e) {
                return;
            }
        }
    }

    public static void loadMcc() {
        String mcc = DeviceUtils.getMcc();
        if (mcc != null) {
            Settings.setNetworkCode(mcc);
        }
    }

    public static void loadMnc() {
        String mnc = DeviceUtils.getMnc();
        if (mnc != null) {
            Settings.setNetworkCode(mnc);
        }
    }

    /**
	 * 上次使用的起点.
	 */
    public static void loadLastStart() {
        byte[] bytes = RecordStorage.load(3);

        if (bytes.length == 0) {
            return;
        }

        bytes = Codec.decode(bytes);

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
            Settings.setLastStart(item);
        }
    }

    /**
     * 记录前一次起点.
     * 
     * @param start
     */
    public static void saveLastStart(String start) {
        if (start == null) {
            return;
        }

        Settings.setLastStart(start);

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
            bytes = Codec.encode(bytes);

            RecordStorage.save(3, bytes);
        }
    }

    /** 前一次终点. */
    public static void loadLastEnd() {
        byte[] bytes = RecordStorage.load(7);

        if (bytes.length == 0) {
            return;
        }

        bytes = Codec.decode(bytes);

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
            Settings.setLastEnd(item);
        }
    }

    public static void saveLastEnd(String end) {
        if (end == null) {
            return;
        }

        Settings.setLastEnd(end);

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
            bytes = Codec.encode(bytes);

            RecordStorage.save(7, bytes);
        }
    }

    private void dialPoi(Poi poi) {
        if (poi.phone == null || poi.phone.length() == 0) {
            throw new RuntimeException("POI电话号码为空！");
        }

        dialNumber(poi.phone);

        new DialThread(mainScreen, poi).start();
    }

    /** 拨打服务电话. */
    private void callServiceNumber() {
        new DialThread(mainScreen).start();
        setScreen(mainScreen);

        dialNumber(Settings.getServiceNumber());
    }

    private void dialNumber(String number) {
        try {
            platformRequest(new StringBuffer().append("tel:").append(number).toString());
        } catch (ConnectionNotFoundException e) {
            Reporter.report(new StringBuffer().append("call ").append(number).toString(), e);
            String content = ((Throwable)e).getMessage();
            String info = null;
            if (content != null && content.startsWith("invalid")) {
                info = "该电话号码格式不受支持！";
            } else if (content != null && content.startsWith("tel: not supported")) {
                info = "您的手机不支持从本程序中直接拨号！";
            } else {
                info = "去电时异常，请稍候再试！";
            }
            Reporter.showMessage(info, mainScreen);
        }
    }

    public static boolean isScreenShown() {
        Displayable currentScreen = display.getCurrent();
        boolean screenShown = currentScreen.isShown();

        return screenShown;
    }

    public static MainMIDlet getInstance() {
        return instance;
    }

    private static void storeVersionFilter(boolean isVersionFilter) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);

        byte[] bytes = null;
        try {
            output.writeBoolean(isVersionFilter);
            output.flush();
            bytes = baos.toByteArray();

            RecordStorage.save(10, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.report("MainMIDlet stroreVersionFilter()", e);
        } finally {
            try {
                baos.close();
                output.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }
    }

    private static boolean loadVersionFilter2() {
        boolean isVersionFiltered = false;

        byte[] data = null;
        data = RecordStorage.load(10);
        if (data.length == 0) {
            return false;
        }

        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream input2 = new DataInputStream(input);

        try {
            isVersionFiltered = input2.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
            Reporter.report("MainMIDlet loadVersionFilter()", e);
        } finally {
            try {
                input2.close();
                input.close();
            } catch (IOException e) {
                // do nothing by design
            }
        }
        return isVersionFiltered;
    }

    private void selectSearchResult(int position) {
        if (busService.plans == null || busService.plans.size() == 0) {
            return;
        }

        int count = busService.plans.size();
        if (position >= 0 && position < count) {
            busService.select(position);
            Plan plan = busService.getSelectedPlan();
            mainScreen.setMode(4);
            cityData.setFocus(plan.center);
            cityData.setZoom(plan.zoom);
            mainScreen.refresh(true);
            setScreen(mainScreen);
        }
    }

    public static Displayable getCurrentScreen() {
        return display.getCurrent();
    }

    public static Display getDisplay() {
        return display;
    }

    public static MainScreen getMainScreen(MainMIDlet instance) {
        return instance.mainScreen;
    }
}
