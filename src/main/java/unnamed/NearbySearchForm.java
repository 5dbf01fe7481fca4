/*
 * Collects a center location, a keyword and a category for a nearby search and passes them to a
 * ResultListener. One shared instance is reused. show keeps the first listener and category
 * provider ever passed, copies the given center into a pooled named POI, and rebuilds the form. A
 * query is validated, wrapped in a TaggedItem and reported with code 10; cancel reports code 17.
 * Both paths recycle the pooled POI and set currentCenter to null, so show must run again before
 * the next command.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 周边查询表单
 */
public final class NearbySearchForm extends Form implements CommandListener {

    /**
     * Created eagerly; show returns this same object every time.
     */
    private static NearbySearchForm instance = new NearbySearchForm();
    private ResultListener controller;
    private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
    private Command queryCommand = new Command("查询", Command.ITEM, 1);
    //中心点名称输入
    private TextField centerField;
    private ChoiceGroup categoryChoice = new ChoiceGroup("查找类型", Choice.POPUP);
    //关键词输入
    private TextField keywordField = new TextField("附近找（如“水煮鱼”，“四星级”）", "", 20, TextField.ANY);
    private PageNavigator categoryProvider;
    private MapItem currentCenter;
    private String cityName = null;
    /**
     * Recreated on each show and started after each accepted query; commandAction drops queries
     * while it has not expired.
     */
    private TimeoutTimer requestThrottle;

    private static String buildHintText(){
        return (new StringBuffer("在[")).append(AppConfig2.getCityName()).append("]的（如火车站）\n").toString();
    }

    private NearbySearchForm() {
        super("周边查询");
        this.addCommand(cancelCommand);
        this.addCommand(queryCommand);
        this.setCommandListener(this);
    }

    public static NearbySearchForm show(ResultListener controller,
                                        PageNavigator categoryProvider,
                                        MapItem center) {
        instance.requestThrottle = new TimeoutTimer(1000L);
        // Assigned only while null, so listeners passed to later calls of show are ignored.
        if (instance.controller == null) {
            instance.controller = controller;
        }

        if (instance.categoryProvider == null) {
            instance.categoryProvider = categoryProvider;
        }

        // A pooled POI is obtained only when none is held, which is on first use or after a
        // command has recycled it.
        if (instance.currentCenter == null) {
            instance.currentCenter = PoiPool.obtainNamedPoi();
        }
        instance.currentCenter.copyFrom(center);
        instance.refresh();
        return instance;
    }

    /**
     * Matches the default text that refresh puts into a newly built center field.
     */
    public static boolean isDefaultCenter(String centerName) {
        final String dft = "当前地图中心位置";
        return centerName.equals(dft);
    }

    public final void commandAction(Command cmd,
                                    Displayable d) {
        String center;
        int classifyIndex;
        String keyword;
        
        if (cmd == cancelCommand) {
            controller.onResult(17, null);
            PoiPool.recycleNamedPoi(currentCenter);
            currentCenter = null;
            return;
        }

        if (cmd == queryCommand) {
            // Presses that come before the throttle expires are dropped without any alert.
            if (!requestThrottle.isExpired()) {
                return;
            }

            classifyIndex = categoryChoice.getSelectedIndex();

            center = centerField.getString().trim();
            if (center.length() == 0) {
                Log.alert("请输入中心位置");
                return;
            }

            // Together with the check above, this rejects centers shorter than two characters
            // after trimming.
            if (center.length() == 1) {
                Log.alert("中心位置长度不得小于2");
                return;
            }

            if (AppConfig.containsBlockedWord(center)) {
                Log.alert("中心位置含有非法字符");
                return;
            }


            // Compares the text with the name copied in show. If the user edited it, a fresh
            // pooled POI named with the typed text replaces the copied one.
            if (!center.equals(this.currentCenter.getName())) {
                PoiPool.recycleNamedPoi(currentCenter);
                currentCenter = PoiPool.obtainNamedPoi();
                //如果用户输入了新的搜索中心点，
                //以用户输入的为准。
                currentCenter.setName(center);
            }

            keyword = keywordField.getString().trim();
            // An empty keyword is accepted; only a length of exactly 1 is rejected.
            if (keyword.length() == 1) {
                Log.alert("关键字的长度不能为1");
                return;
            }

            if (AppConfig.containsBlockedWord(keyword)) {
                Log.alert("关键字含有非法字符");
                return;
            }

            AppConfig.setMode(1);

            controller.onResult(10, new TaggedItem(currentCenter, classifyIndex, keyword));

            // The POI is recycled as soon as onResult returns, and currentCenter stays null until
            // the next show.
            PoiPool.recycleNamedPoi(currentCenter);            
            currentCenter = null;
            requestThrottle.start();
        }
    }

    /**
     * 重建表单
     */
    private void refresh() {
        //删除所有控件
        this.deleteAll();
        
        //如果城市名改变了
        //则需要重新生成中心点输入框及其提示信息
        if (!AppConfig2.getCityName().equals(cityName)) {
            // The field is rebuilt only when the city changes, which puts the current city in its
            // label and resets its text to the default wording; otherwise the existing field and
            // its object are reused.
            cityName = AppConfig2.getCityName();
            centerField = new TextField(buildHintText(), "当前地图中心位置", 20, TextField.ANY);
        }

        //添加中心点输入
        this.append(centerField);
        this.append(keywordField);
        //添加分类选择
        this.append(categoryChoice);

        // The choices are refilled from the provider on every refresh, and the keyword is cleared
        // each time.
        this.categoryChoice.deleteAll();
        this.keywordField.setString("");

        String[] categories = categoryProvider.getClassificationNames();
        for (int i = 0; i < categories.length; i++) {
            categoryChoice.append(categories[i], null);
        }
        // Needs the provider to return at least one name, because index 0 must exist.
        categoryChoice.setSelectedIndex(0, true);
        // Overwrites whatever is in the field with the name of the center copied in show.
        setFieldText(centerField, currentCenter.getName());
    }

    /**
     * Raises the field's limit when needed, so a 25-character name put into a 20-character field
     * raises the maximum to 25 and setString gets text that fits.
     */
    public static void setFieldText(TextField f, String content) {
        if (content.length() > f.getMaxSize()) {
            f.setMaxSize(content.length());
        }
        f.setString(content);
    }
}
