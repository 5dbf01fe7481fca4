package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主屏：全屏地图，按模式画搜索结果、换乘方案、公交线路和我的位置；方向键移动，*放大#缩小，软键打开菜单和选项。
 */
public final class MainScreen extends Canvas implements BackgroundTask {

    /** 模式：0 地图，2 一页结果，3 选中的结果，4 换乘方案，5 公交线路，6 我的位置，7 公交站点 */
    private int mode;

    public MapView mapView;

    /** 地图上翻页时正在联网取结果 */
    public boolean searching;

    private ResultListener listener;
    private MapViewport viewport;
    private PageNavigator results;
    private RouteSearch routes;
    private PagedList lines;

    private Font font;
    private int barHeight;
    private MessageList menu;
    // 菜单项 -> 命令；负数为本屏处理的动作
    private Hashtable menuCodes = new Hashtable();
    private TextListView info;
    private boolean infoShown;
    private DownloadingIndicator indicator;
    private boolean repeat;

    public MainScreen(ResultListener listener, MapViewport viewport, PageNavigator results,
                      RouteSearch routes, PagedList lines) {
        // Full-screen mode must be set before getWidth/getHeight are read, so the viewport gets
        // the whole screen rather than the area left beside the bars.
        setFullScreenMode(true);
        this.listener = listener;
        this.viewport = viewport;
        this.results = results;
        this.routes = routes;
        this.lines = lines;
        viewport.viewWidth = getWidth();
        viewport.viewHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        barHeight = font.getHeight() + 2;
    }

    /** mapView 设置之后调用：建菜单、信息框、下载提示，并把下载器交给 TileLoader */
    public void init() {
        int w = getWidth();
        int h = getHeight();
        mapView.setHost(this);
        menu = new MessageList(mapView, 0, h - barHeight, w, 0);
        menu.visible = false;
        info = new TextListView(w, 3, 0, 1, font, 0xFFFFE0, 0x3A7EAD, 0xDDDDDD, 3, false);
        indicator = new DownloadingIndicator(mapView, w, barHeight, 0, h - barHeight);
        MapDownloader downloader = new MapDownloader();
        downloader.addListener(indicator);
        downloader.addListener(mapView);
        TileLoader.getInstance().setDownloader(downloader);
    }

    public void setMode(int mode) {
        this.mode = mode;
        infoShown = infoShown && mode != 0; // 地图模式没有信息框（resetSearch 设 0 后不刷新）
        closeMenu();
    }

    /**
     * @param moved 地图中心或级别变了时为 true，让地图视图移过去
     */
    public void refresh(boolean moved) {
        if (moved) {
            moveMap();
        }
        updateInfo();
        repaint();
    }

    /** 收起菜单和信息框 */
    public void resetView() {
        closeMenu();
        info.clearItems();
        infoShown = false;
        KeyMapper.clearKeys();
    }

    /** 把地图中心移到 item */
    public void setFocus(MapItem item) {
        if (item != null && item.hasLocation()) {
            viewport.setCenter(item);
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        repaint();
    }

    /** 拨号后由 DelayedTaskThread 反复带回前台时为 true，显示后清除 */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    protected void showNotify() {
        if (repeat) {
            repeat = false;
            refresh(false);
        }
    }

    private void moveMap() {
        mapView.moveTo(viewport.offsetX, viewport.offsetY, viewport.zoom);
    }

    /*========================= 按键 =========================*/

    protected void keyPressed(int keyCode) {
        handleKey(toAction(keyCode), false);
    }

    protected void keyRepeated(int keyCode) {
        handleKey(toAction(keyCode), true);
    }

    /**
     * Action codes: 0-3 left/right/up/down, 4 fire (zoom in), 5 left soft key, 6 right soft key, 9
     * zoom out, 10 quick search, 11-19 digits 1-9. -99 means unmapped. KeyMapper takes precedence,
     * and game actions only cover keys it does not map.
     */
    private short toAction(int keyCode) {
        short action = KeyMapper.toAction((short) keyCode);
        if (action != -99) {
            return action;
        }
        switch (getGameAction(keyCode)) {
            case LEFT:
                return 0;
            case RIGHT:
                return 1;
            case UP:
                return 2;
            case DOWN:
                return 3;
            case FIRE:
                return 4;
            default:
                return -99;
        }
    }

    private void handleKey(short action, boolean repeated) {
        if (mapView == null) {
            return;
        }
        // While the menu is open, every key goes to it and never moves the map. Held up/down keys
        // keep stepping the selection.
        if (menu.visible) {
            if (action == 2) {
                menu.selectPrevious();
            } else if (action == 3) {
                menu.selectNext();
            } else if ((action == 4 || action == 5) && !repeated) {
                runMenuItem();
                // No repaint here because closeMenu has already requested one.
                return;
            } else if (action == 6) {
                closeMenu();
            }
            repaint();
            return;
        }

        // Movement is handled on repeats too, so holding a direction key pans continuously.
        switch (action) {
            case 0:
                viewport.moveLeft();
                moveMap();
                return;
            case 1:
                viewport.moveRight();
                moveMap();
                return;
            case 2:
                viewport.moveUp();
                moveMap();
                return;
            case 3:
                viewport.moveDown();
                moveMap();
                return;
            default:
                break;
        }
        // All other actions respond only to the first press.
        if (repeated) {
            return;
        }
        if (action == 4 || action == 9) {
            boolean changed = action == 4 ? viewport.zoomIn() : viewport.zoomOut();
            // zoomIn/zoomOut return false at the zoom limits. The map is then not moved and no tip
            // is shown.
            if (changed) {
                moveMap();
                mapView.showTip("缩放级别：" + viewport.zoom);
            }
        } else if (action == 5) {
            listener.onResult(1, null);
        } else if (action == 6) {
            openMenu();
        } else if (action == 10) {
            listener.onResult(28, null);
        } else if (action >= 11 && action <= 19) {
            // Action 11 maps to digit 1, up to 19 for digit 9.
            pressDigit(action - 10);
        }
    }

    private void pressDigit(int digit) {
        if (mode == 2 || mode == 3) {
            // 地图上的序号 digit 对应当前页的第 digit 条结果
            listener.onResult(11, new Integer(digit - 1 + results.firstSequence));
        } else if (infoShown && digit == 2) {
            info.scrollUp();
            repaint();
        } else if (infoShown && digit == 8) {
            info.scrollDown();
            repaint();
        }
    }

    /*========================= 选项菜单 =========================*/

    private void openMenu() {
        menu.clear();
        menuCodes.clear();
        MapItem selected = results.getSelectedItem();
        switch (mode) {
            case 2:
                if (results.hasNextPage()) {
                    addMenuItem("下一页", 12);
                }
                if (results.hasPreviousPage()) {
                    addMenuItem("上一页", 13);
                }
                addMenuItem("结果列表", 29);
                addMenuItem("周边查询", 9);
                addMenuItem("清除结果", 33);
                break;
            case 3:
                addMenuItem("设为起点", 14);
                addMenuItem("设为终点", 15);
                if (selected != null && selected.hasCategory()) {
                    addMenuItem("拨打电话", 42);
                }
                addMenuItem("周边查询", 9);
                addMenuItem("本页结果", 16);
                addMenuItem("结果列表", 29);
                addMenuItem("清除结果", 33);
                break;
            case 4:
                addMenuItem("方案列表", 32);
                if (routes.plans.size() > 1) {
                    addMenuItem("下一方案", -1);
                    addMenuItem("上一方案", -2);
                }
                addMenuItem("清除结果", 33);
                break;
            case 5:
                addMenuItem("站点列表", 49);
                addMenuItem("下一站", 52);
                addMenuItem("返回列表", 51);
                addMenuItem("清除结果", 33);
                break;
            case 6:
                addMenuItem("设为起点", 14);
                addMenuItem("设为终点", 15);
                addMenuItem("周边查询", 9);
                addMenuItem("清除结果", 33);
                break;
            case 7:
                addMenuItem("下一站", 52);
                addMenuItem("上一站", 53);
                addMenuItem("返回列表", 51);
                addMenuItem("清除结果", 33);
                break;
            default:
                addMenuItem("快速搜索", 28);
                addMenuItem("周边查询", 9);
                addMenuItem("我的位置", 73);
                addMenuItem("退出", 2);
                break;
        }
        menu.setSelected(true);
        menu.visible = true;
        repaint();
    }

    private void addMenuItem(String label, int code) {
        menu.addItem(label);
        // Labels are the keys, so two items with the same label would share the last code. Labels
        // are distinct within each mode here.
        menuCodes.put(label, new Integer(code));
    }

    private void closeMenu() {
        if (menu != null && menu.visible) {
            menu.visible = false;
            repaint();
        }
    }

    private void runMenuItem() {
        String label = menu.getSelected();
        closeMenu();
        if (label == null) {
            return;
        }
        // The cast and unboxing rely on the label coming from the current menu, which openMenu
        // fills together with menuCodes.
        int code = ((Integer) menuCodes.get(label)).intValue();
        if (code == -1 || code == -2) {
            if (code == -1) {
                routes.nextPlan();
            } else {
                routes.previousPlan();
            }
            // Code 21 carries the newly selected plan index after stepping.
            listener.onResult(21, new Integer(routes.selectedIndex));
        } else if (code == 29) {
            // Code 29 carries 2 when the results come from a nearby search (anchor present),
            // otherwise 0.
            listener.onResult(29, new Integer(results.anchor == null ? 0 : 2));
        } else {
            listener.onResult(code, null);
        }
    }

    /*========================= 信息框 =========================*/

    private void updateInfo() {
        info.clearItems();
        StringBuffer text = new StringBuffer();
        MapItem selected = results.getSelectedItem();
        PoiGroup line = (PoiGroup) lines.getSelected();
        SearchResult plan = currentPlan();

        // Each mode shows its own text. When the mode's data is missing the text stays empty and
        // the box is hidden.
        if ((mode == 3 || mode == 6) && selected != null) {
            text.append(mode == 6 ? "我的位置：" : "").append(selected.getName());
            if (selected.hasTitle()) {
                text.append("\n").append(selected.getTitle());
            }
            if (mode == 6 && selected.accuracy > 0) {
                text.append("\n误差约").append(selected.accuracy).append("米");
            }
            if (mode == 3 && selected.hasCategory()) {
                text.append("\n电话：").append(selected.category);
            }
        } else if (mode == 4 && plan != null) {
            text.append("方案").append(routes.selectedIndex + 1).append("：").append(plan.title);
            for (int i = 0; i < plan.stops.size(); i++) {
                text.append(i == 0 ? "\n" : "→").append(((MapItem) plan.stops.elementAt(i)).getName());
            }
        } else if (mode == 5 && line != null) {
            text.append(line.name).append("（共").append(line.pois.size()).append("站）");
        } else if (mode == 7 && line != null && line.currentPoint() != null) {
            text.append(line.currentPoint().getName()).append("（第").append(line.selectedIndex + 1)
                .append("/").append(line.pois.size()).append("站）\n").append(line.name);
        }

        // The box is shown only when there is text, so a mode without data leaves no empty box on
        // screen.
        infoShown = text.length() > 0;
        if (infoShown) {
            info.appendText(text.toString(), 0x000000);
        }
    }

    private SearchResult currentPlan() {
        // Guards an index left out of range, for example after plans were cleared, so paintPlan
        // and updateInfo get null instead of an exception.
        if (routes.selectedIndex < 0 || routes.selectedIndex >= routes.plans.size()) {
            return null;
        }
        return routes.getSelectedPlan();
    }

    /*========================= 绘制 =========================*/

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (mapView == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, w, h);
            return;
        }
        mapView.paint(g);
        g.setFont(font);

        if (mode == 2 || mode == 3) {
            paintResults(g);
        } else if (mode == 4) {
            paintPlan(g);
        } else if (mode == 5 || mode == 7) {
            paintLine(g);
        } else if (mode == 6) {
            paintPosition(g);
        } else {
            // Map mode only: a 13-pixel red cross marks the screen centre.
            g.setColor(0xFF0000);
            g.drawLine(w / 2 - 6, h / 2, w / 2 + 6, h / 2);
            g.drawLine(w / 2, h / 2 - 6, w / 2, h / 2 + 6);
        }

        paintScale(g, h - barHeight - 4);
        g.setFont(font);
        indicator.paint(g);
        if (infoShown) {
            info.paint(g, 0, 0);
        }
        if (searching) {
            String text = "正在搜索，请稍候...";
            // The searching banner sits under the info box when that is shown, so neither covers
            // the other.
            int y = infoShown ? info.viewHeight + 2 : 2;
            g.setColor(0xFFFFE0);
            g.fillRect((w - font.stringWidth(text)) / 2 - 3, y, font.stringWidth(text) + 6, font.getHeight());
            g.setColor(0x000000);
            g.drawString(text, w / 2, y, Graphics.HCENTER | Graphics.TOP);
        }
        // Painted after the map, overlays and banners so the menu is on top; only the soft-key bar
        // is drawn over it.
        menu.paint(g);

        // 软键栏
        g.setFont(font);
        g.setColor(0x3A7EAD);
        g.fillRect(0, h - barHeight, w, barHeight);
        g.setColor(0xFFFFFF);
        g.drawString(menu.visible ? "确定" : "菜单", 2, h - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(menu.visible ? "关闭" : "选项", w - 2, h - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(AppConfig2.getCityName(), w / 2, h - 1, Graphics.HCENTER | Graphics.BOTTOM);
    }

    private void paintResults(Graphics g) {
        ImageRegistry icons = ImageRegistry.getInstance();
        if (results.anchor != null) {
            paintIcon(g, icons.getTypeImage(5), results.anchor, 0x00A000);
        }
        Vector items = results.currentPageItems();
        MapItem selected = results.getSelectedItem();
        // Only the first 9 items get numbered icons 1-9, matching digit keys 1-9.
        for (int i = 0; i < items.size() && i < 9; i++) {
            MapItem item = (MapItem) items.elementAt(i);
            // The selected item is skipped here and drawn afterwards with its highlighted icon, so
            // it is never covered by another marker.
            if (item != selected) {
                paintIcon(g, icons.getOrderImage(i + 1, false), item, 0xFF8000);
            }
        }
        int index = items.indexOf(selected);
        if (selected != null && index >= 0 && index < 9) {
            paintIcon(g, icons.getOrderImage(index + 1, true), selected, 0x0000FF);
            if (mode == 3) {
                paintLabel(g, selected);
            }
        }
    }

    private void paintPlan(Graphics g) {
        SearchResult plan = currentPlan();
        if (plan == null) {
            return;
        }
        paintPolyline(g, plan.items, 0x3A7EAD);
        ImageRegistry icons = ImageRegistry.getInstance();
        int last = plan.stops.size() - 1;
        for (int i = 0; i <= last; i++) {
            // Type 1 for the first stop, 2 for the last, 3 for those in between. A plan with one
            // stop gets only the start icon.
            int type = i == 0 ? 1 : (i == last ? 2 : 3);
            paintIcon(g, icons.getTypeImage(type), (MapItem) plan.stops.elementAt(i), 0x0000FF);
        }
    }

    private void paintLine(Graphics g) {
        PoiGroup line = (PoiGroup) lines.getSelected();
        if (line == null) {
            return;
        }
        paintPolyline(g, line.items, 0x3A7EAD);
        g.setColor(0x0000FF);
        for (int i = 0; i < line.pois.size(); i++) {
            MapItem station = (MapItem) line.pois.elementAt(i);
            if (station.hasLocation()) {
                g.fillArc(viewport.screenX(station) - 3, viewport.screenY(station) - 3, 7, 7, 0, 360);
            }
        }
        MapItem station = line.currentPoint();
        if (mode == 7 && station != null) {
            paintIcon(g, ImageRegistry.getInstance().getTypeImage(3), station, 0xFF0000);
            paintLabel(g, station);
        }
    }

    private void paintPosition(Graphics g) {
        MapItem position = results.getSelectedItem();
        if (position == null || !position.hasLocation()) {
            return;
        }
        int x = viewport.screenX(position);
        int y = viewport.screenY(position);
        // 误差范围（accuracy 为米数）
        int r = position.accuracy > 0 ? viewport.accuracyToPixels(position) : 0;
        if (r > 0) {
            g.setColor(0x3A7EAD);
            g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        }
        paintIcon(g, ImageRegistry.getInstance().getTypeImage(4), position, 0xFF0000);
    }

    private void paintPolyline(Graphics g, Vector points, int color) {
        g.setColor(color);
        MapItem previous = null;
        for (int i = 0; i < points.size(); i++) {
            MapItem point = (MapItem) points.elementAt(i);
            // Points without a location are skipped, and the line joins the previous located point
            // across the gap.
            if (!point.hasLocation()) {
                continue;
            }
            if (previous != null) {
                int x1 = viewport.screenX(previous);
                int y1 = viewport.screenY(previous);
                int x2 = viewport.screenX(point);
                int y2 = viewport.screenY(point);
                g.drawLine(x1, y1, x2, y2);
                // Three offset lines give the route a stroke about two pixels thick.
                g.drawLine(x1 + 1, y1, x2 + 1, y2);
                g.drawLine(x1, y1 + 1, x2, y2 + 1);
            }
            previous = point;
        }
    }

    /** 在点上画图标（图标底边中点对准该点），没有图标时画圆点 */
    private void paintIcon(Graphics g, Image icon, MapItem point, int color) {
        if (point == null || !point.hasLocation()) {
            return;
        }
        int x = viewport.screenX(point);
        int y = viewport.screenY(point);
        if (icon != null) {
            // Anchored at bottom centre, so the icon's tip sits on the point.
            g.drawImage(icon, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            g.setColor(color);
            g.fillArc(x - 4, y - 4, 9, 9, 0, 360);
        }
    }

    private void paintLabel(Graphics g, MapItem point) {
        String name = point.getName();
        if (name == null || !point.hasLocation()) {
            return;
        }
        int x = viewport.screenX(point) + 8;
        int y = viewport.screenY(point) - font.getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(x - 1, y, font.stringWidth(name) + 2, font.getHeight());
        g.setColor(0x000000);
        g.drawRect(x - 1, y, font.stringWidth(name) + 2, font.getHeight());
        g.drawString(name, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /** 比例尺：scaleBar = {米数, 像素} */
    private void paintScale(Graphics g, int y) {
        int[] scale = viewport.scaleBar;
        if (scale == null || scale.length < 2 || scale[1] <= 0) {
            return;
        }
        // Integer division: 2500 m shows as "2公里" and 999 m as "999米".
        String text = scale[0] >= 1000 ? (scale[0] / 1000) + "公里" : scale[0] + "米";
        g.setColor(0x000000);
        g.drawLine(4, y, 4 + scale[1], y);
        g.drawLine(4, y - 3, 4, y);
        g.drawLine(4 + scale[1], y - 3, 4 + scale[1], y);
        g.drawString(text, 6, y - 2, Graphics.LEFT | Graphics.BOTTOM);
    }
}
