/*
 * Holds one theme's metadata as strings, filled by setters or by SAX-parsing a description XML
 * file into a key/value map and copying each non-empty value onto a field. The DOM methods edit a
 * description XML on disk: each parses the file, removes the elements it is about to rewrite,
 * appends fresh elements at the end of the root, and transforms the document back over the same
 * path. Most of them target description.xml in the mix-using theme directory;
 * updateThemeModuleFlag takes the directory as an argument. The six module tag names serve both as
 * XML element names and as prefixes of the map keys read in setValue, so the reader and the
 * writers must spell them the same way. The in-memory fields and the file are separate, and only
 * updateMixThemeModuleTag changes both.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.ModuleXmlHandler;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Theme description read from and written to description.xml
 */
public class ThemeDescription implements Serializable {

    // Constants
    private static final String TAG = "ThemeDescriptionXML";

    /**
     * Attribute names written on every module element; setValue looks up module values under the
     * module tag name joined directly to one of these, for example moduleIconthemeUniqueFlag.
     */
    public static final String MODULE_ATTR_THEME_UNIQUE_FLAG = "themeUniqueFlag";
    public static final String MODULE_ATTR_THEME_NAME = "themeName";
    /**
     * Tag names of the six module slots, matched by isMixThemeModuleTag and used as element names
     * by every DOM writer below.
     */
    public static final String MODULE_LOCK_SCREEN = "moduleLockScreen";
    public static final String MODULE_WALLPAPER = "moduleWallpaper";
    public static final String MODULE_ICON = "moduleIcon";
    public static final String MODULE_CALL = "moduleCall";
    public static final String MODULE_SMS = "moduleSms";
    public static final String MODULE_SETTING = "moduleSetting";

    /**
     * Keys looked up in the map returned by ModuleXmlHandler; the four lock screen keys are also
     * the element names that updateLockScreenTag removes and re-adds.
     */
    private static final String SOURCE = "source";
    private static final String TITLE = "title";
    private static final String TITLE_CN = "title_cn";
    private static final String AUTHOR_ID = "author_id";
    private static final String AUTHOR = "author";
    private static final String VERSION_NAME = "versionName";
    private static final String DESCRIPTION = "description";
    private static final String UPDATE_INFO = "updateInfo";
    private static final String CATEGORY = "category";
    private static final String TAGS = "tag";
    private static final String THEME_GENERATION = "themeGeneration";
    private static final String PRICE = "price";
    private static final String SCREEN = "screen";
    private static final String ASSOCIATE_FONT = "associate_font";
    private static final String LOCK_SCREEN_UNLOCK_PATTERN = "lockscreen_intro";
    private static final String LOCK_SCREEN_PACKAGE_NAME = "lockscreen_packagename";
    private static final String LOCK_SCREEN_VERSIONCODE = "lockscreen_apkversioncode";
    private static final String LOCK_SCREEN_SUPPORT_ENGINE = "acceptKernel";
    private static final String DYNAMIC_WALLPAPER_SERIAL_NUMBER = "dynamic_wallpaper_serial_number";

    public static final int BIMUYU_LOCKSCREEN_KENAL = 2;
    public static final String BIMUYU_LOCKSCREEN_PACKAGENAME = "com.ibimuyu.lockscreen";

    public static final int VLIFE_LOCKSCREEN_KENAL = 4;
    public static final String VLIFE_LOCKSCREEN_PACKAGENAME = "com.vlife.nubia.wallpaper";

    // Member
    private String mSource;
    private String mTitle;
    private String mTitleCn;
    private String mAuthorId;
    private String mAuthor;
    private String mVersionName;
    private String mDescription;
    private String mUpdateInfo;
    private String mCategory;
    private String mTag;
    private String mThemeGeneration;
    private String mPrice;
    private String mScreen;
    private String mUnlockPattern;
    private String mLockscreenPackagename;
    private String mLockscreenVersioncode;
    private String mAcceptKernel;
    private String mDynamicNumber;

    /**
     * initValue never sets the module fields, so each stays null until the parsed map supplies it
     * or a setter or updateMixThemeModuleTag assigns it. The first field of each pair holds a
     * theme unique flag and the second holds that theme's titleCn.
     */
    private String mModuleLockScreen;
    private String mModuleLockScreenThemeName;
    private String mModuleWallpaper;
    private String mModuleWallpaperThemeName;
    private String mModuleIcon;
    private String mModuleIconThemeName;
    private String mModuleCall;
    private String mModuleCallThemeName;
    private String mModuleSms;
    private String mModuleSmsThemeName;
    private String mModuleSetting;
    private String mModuleSettingThemeName;

    private String mAssociateFontName;

    /**
     * Default constructor
     */
    public ThemeDescription() {
        // Every string field except the module pairs starts as the empty string, so their getters
        // return empty text rather than null on a fresh instance.
        initValue();
    }

    /**
     * Constructor with description file path.
     * @param descriptionPath description file path
     */
    public ThemeDescription(String descriptionPath) {
        // Defaults are set first, so any value that is missing or empty in the file keeps its
        // empty-string default after parsing.
        initValue();
        parseDescription(descriptionPath);
    }

    /**
     * Init value
     */
    private void initValue() {
        // Empty rather than null defaults keep concatenation clean: with no title parsed,
        // getThemeUniqueFlag yields only source plus author id instead of text containing null.
        mSource = "";
        mTitle = "";
        mTitleCn = "";
        mAuthorId = "";
        mAuthor = "";
        mVersionName = "";
        mDescription = "";
        mUpdateInfo = "";
        mCategory = "";
        mTag = "";
        mThemeGeneration = "";
        mPrice = "";
        mScreen = "";
        mUnlockPattern = "";
        mLockscreenPackagename = "";
        mLockscreenVersioncode = "";
        mAcceptKernel = "";
        mAssociateFontName = "";
        mDynamicNumber = "";
    }

    /**
     * Parse description file
     */
    private void parseDescription(String descriptionPath) {
        // A null or empty path skips parsing entirely and leaves every field at its default.
        if (TextUtils.isEmpty(descriptionPath)) {
            ThemeLog.infoAlways(TAG, "parseDescription path is empty!");
            return;
        }
        ThemeLog.debug(TAG, "parseDescription path: " + descriptionPath);

        // The handler is created only after the file opens and the parser is built, so it stays
        // null if either step fails. If parsing fails midway, the handler is already set, and
        // whatever values it holds at that point are still applied below.
        ModuleXmlHandler parseHandler = null;
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(descriptionPath));
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parseHandler = new ModuleXmlHandler();
            // SAX streams the file through the handler, whose collected values are read back as a
            // HashMap through getValues.
            parser.parse(in, parseHandler);
        } catch (Exception exception) {
            ThemeLog.infoAlways(TAG, "parseDescription Exception: " + exception.getLocalizedMessage());
            exception.printStackTrace();
        } finally {
            // Runs whether or not parsing succeeded; in is still null here if opening the file
            // threw.
            FileManagerHelper.closeQuietly(in);
        }

        if (parseHandler != null) {
            setValue(parseHandler.getValues());
        } else {
            ThemeLog.infoAlways(TAG, "parseDescription parseHandler is null");
        }
    }

    /**
     * Was description valid, at least 4 members must not be empty.
     * @return description valid result
     */
    public boolean checkDescValid() {
        // Checks source, themeGeneration, title and author id. Because each defaults to empty, a
        // file lacking any of these four tags fails. Three of them, title, source and author id,
        // make up getThemeUniqueFlag.
        if (TextUtils.isEmpty(mSource)
                || TextUtils.isEmpty(mThemeGeneration)
                || TextUtils.isEmpty(mTitle)
                || TextUtils.isEmpty(mAuthorId)) {
            ThemeLog.info(TAG, "checkDescValid mSource: " + mSource + ", mThemeGeneration: " + mThemeGeneration
                    + ", mTitle: " + mTitle + ", mAuthorId: " + mAuthorId);
            return false;
        }
        return true;
    }

    private void setValue(HashMap<String, String> descMap) {
        // A null or empty map leaves all fields untouched.
        if (descMap == null || descMap.size() <= 0) {
            ThemeLog.infoAlways(TAG, "setValue descMap is null");
            return;
        }

        ThemeLog.debug(TAG, "setValue descMap.size(): " + descMap.size());

        // Each value overwrites its field only when non-empty, so an empty tag in the file cannot
        // blank out a default or an earlier value.
        String tempSource = descMap.get(SOURCE);
        if (!TextUtils.isEmpty(tempSource))
            mSource = tempSource;

        String tempTitle = descMap.get(TITLE);
        if (!TextUtils.isEmpty(tempTitle))
            mTitle = tempTitle;

        String tempTitleCN = descMap.get(TITLE_CN);
        if (!TextUtils.isEmpty(tempTitleCN))
            mTitleCn = tempTitleCN;
        
        String tempAuthorId = descMap.get(AUTHOR_ID);
        if (!TextUtils.isEmpty(tempAuthorId))
            mAuthorId = tempAuthorId;

        String tempAuthor = descMap.get(AUTHOR);
        if (!TextUtils.isEmpty(tempAuthor))
            mAuthor = tempAuthor;

        String tempVersionName = descMap.get(VERSION_NAME);
        if (!TextUtils.isEmpty(tempVersionName))
            mVersionName = tempVersionName;

        String tempDescription = descMap.get(DESCRIPTION);
        if (!TextUtils.isEmpty(tempDescription))
            mDescription = tempDescription;

        String tempUpdateInfo = descMap.get(UPDATE_INFO);
        if (!TextUtils.isEmpty(tempUpdateInfo))
            mUpdateInfo = tempUpdateInfo;

        String tempCategory = descMap.get(CATEGORY);
        if (!TextUtils.isEmpty(tempCategory))
            mCategory = tempCategory;

        String tempTag = descMap.get(TAGS);
        if (!TextUtils.isEmpty(tempTag))
            mTag = tempTag;
        
        String tempThemeGeneration = descMap.get(THEME_GENERATION);
        if (!TextUtils.isEmpty(tempThemeGeneration))
            mThemeGeneration = tempThemeGeneration;
        
        String tempPrice = descMap.get(PRICE);
        if (!TextUtils.isEmpty(tempPrice))
            mPrice = tempPrice;

        String tempScreen = descMap.get(SCREEN);
        if (!TextUtils.isEmpty(tempScreen))
            mScreen = tempScreen;

        String tempFontName = descMap.get(ASSOCIATE_FONT);
        if (!TextUtils.isEmpty(tempFontName))
            mAssociateFontName = tempFontName;

        // From here on, each accepted value is also logged at infoAlways level.
        String tempUnlockPattern = descMap.get(LOCK_SCREEN_UNLOCK_PATTERN);
        if (!TextUtils.isEmpty(tempUnlockPattern)) {
            mUnlockPattern = tempUnlockPattern;
            ThemeLog.infoAlways(TAG, "setValue mUnlockPattern: " + mUnlockPattern);
        }

        String lockscreenPackagename = descMap.get(LOCK_SCREEN_PACKAGE_NAME);
        if (!TextUtils.isEmpty(lockscreenPackagename)) {
            mLockscreenPackagename = lockscreenPackagename;
            ThemeLog.infoAlways(TAG, "setValue mLockscreenPackagename: " + mLockscreenPackagename);
        }

        String lockscreenVersioncode = descMap.get(LOCK_SCREEN_VERSIONCODE);
        if (!TextUtils.isEmpty(lockscreenVersioncode)) {
            mLockscreenVersioncode = lockscreenVersioncode;
            ThemeLog.infoAlways(TAG, "setValue mLockscreenVersioncode: " + mLockscreenVersioncode);
        }

        String acceptKernal = descMap.get(LOCK_SCREEN_SUPPORT_ENGINE);
        if (!TextUtils.isEmpty(acceptKernal)) {
            mAcceptKernel = acceptKernal;
            ThemeLog.infoAlways(TAG, "setValue mAcceptKernal: " + mAcceptKernel);
        }

        String dynamicNumber = descMap.get(DYNAMIC_WALLPAPER_SERIAL_NUMBER);
        if (!TextUtils.isEmpty(dynamicNumber)) {
            mDynamicNumber = dynamicNumber;
            ThemeLog.infoAlways(TAG, "setValue mDynamicNumber " + mDynamicNumber);
        }

        // Module keys join the tag name and the attribute name with no separator, e.g.
        // moduleLockScreen plus themeUniqueFlag gives moduleLockScreenthemeUniqueFlag. A module
        // absent from the map leaves its field unchanged, which is null for a newly parsed
        // instance.
        String moduleLockScreen = descMap.get(MODULE_LOCK_SCREEN + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleLockScreen)) {
            mModuleLockScreen = moduleLockScreen;
            ThemeLog.infoAlways(TAG, "setValue mModuleLockScreen: " + mModuleLockScreen);
        }
        String moduleLockScreenThemeName = descMap.get(MODULE_LOCK_SCREEN + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleLockScreenThemeName)) {
            mModuleLockScreenThemeName = moduleLockScreenThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleLockScreenThemeName: " + mModuleLockScreenThemeName);
        }

        String moduleWallpaper = descMap.get(MODULE_WALLPAPER + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleWallpaper)) {
            mModuleWallpaper = moduleWallpaper;
            ThemeLog.infoAlways(TAG, "setValue mModuleWallpaper: " + mModuleWallpaper);
        }
        String moduleWallpaperThemeName = descMap.get(MODULE_WALLPAPER + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleWallpaperThemeName)) {
            mModuleWallpaperThemeName = moduleWallpaperThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleWallpaperThemeName: " + mModuleWallpaperThemeName);
        }

        String moduleIcon = descMap.get(MODULE_ICON + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleIcon)) {
            mModuleIcon = moduleIcon;
            ThemeLog.infoAlways(TAG, "setValue mModuleIcon: " + mModuleIcon);
        }
        String moduleIconThemeName = descMap.get(MODULE_ICON + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleIconThemeName)) {
            mModuleIconThemeName = moduleIconThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleIconThemeName: " + mModuleIconThemeName);
        }

        String moduleCall = descMap.get(MODULE_CALL + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleCall)) {
            mModuleCall = moduleCall;
            ThemeLog.infoAlways(TAG, "setValue mModuleCall: " + mModuleCall);
        }
        String moduleCallThemeName = descMap.get(MODULE_CALL + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleCallThemeName)) {
            mModuleCallThemeName = moduleCallThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleCallThemeName: " + mModuleCallThemeName);
        }

        String moduleSms = descMap.get(MODULE_SMS + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleSms)) {
            mModuleSms = moduleSms;
            ThemeLog.infoAlways(TAG, "setValue mModuleSms: " + mModuleSms);
        }
        String moduleSmsThemeName = descMap.get(MODULE_SMS + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleSmsThemeName)) {
            mModuleSmsThemeName = moduleSmsThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleSmsThemeName: " + mModuleSmsThemeName);
        }

        String moduleSetting = descMap.get(MODULE_SETTING + MODULE_ATTR_THEME_UNIQUE_FLAG);
        if (!TextUtils.isEmpty(moduleSetting)) {
            mModuleSetting = moduleSetting;
            ThemeLog.infoAlways(TAG, "setValue mModuleSetting: " + mModuleSetting);
        }
        String moduleSettingThemeName = descMap.get(MODULE_SETTING + MODULE_ATTR_THEME_NAME);
        if (!TextUtils.isEmpty(moduleSettingThemeName)) {
            mModuleSettingThemeName = moduleSettingThemeName;
            ThemeLog.infoAlways(TAG, "setValue mModuleSettingThemeName: " + mModuleSettingThemeName);
        }
    }

    /**
     * Summary string used for logging; fields never parsed appear as empty text.
     */
    public String getThemeDescriptionText() {
        return "title: " + mTitle + ", Description: " + mDescription
                + ", author: " + mAuthor + ", authorId: " + mAuthorId
                + ", source: " + mSource + " themegeneration: " + mThemeGeneration;
    }

    /* Getter */
    public String getSource() {
        return mSource;
    }
    
    /**
     * The theme unique flag used to distinguish between themes
     * @return the theme unique flag
     */
    public String getThemeUniqueFlag() {
        // Joins title, source and author id with no separator; e.g. title Sea, source 2 and author
        // id 77 give Sea277. saveMixThemeDescriptionTag and the four-argument
        // addMixThemeModuleElement store this string in the themeUniqueFlag attribute.
        return mTitle + mSource + mAuthorId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getTag() {
        return mTag;
    }

    public String getThemeGeneration() {
        return mThemeGeneration;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getScreen() {
        return mScreen;
    }

    public String getAssociateFontName() {
        return mAssociateFontName;
    }

    public String getUnlockPattern() {
        return mUnlockPattern;
    }

    public String getLockscreenPackagename() {
        return mLockscreenPackagename;
    }

    public String getLockscreenVersioncode() {
        return mLockscreenVersioncode;
    }

    public String getAcceptKernel() {
        return mAcceptKernel;
    }

    public String getTitleCn() {
        return mTitleCn;
    }

    public String getDynamicNumber() {
        return mDynamicNumber;
    }

    public String getModuleLockScreen() {
        return mModuleLockScreen;
    }

    public String getModuleLockScreenThemeName() {
        return mModuleLockScreenThemeName;
    }

    public String getModuleWallpaper() {
        return mModuleWallpaper;
    }

    public String getModuleWallpaperThemeName() {
        return mModuleWallpaperThemeName;
    }

    public String getModuleIcon() {
        return mModuleIcon;
    }

    public String getModuleIconThemeName() {
        return mModuleIconThemeName;
    }

    public String getModuleCall() {
        return mModuleCall;
    }

    public String getModuleCallThemeName() {
        return mModuleCallThemeName;
    }

    public String getModuleSms() {
        return mModuleSms;
    }

    public String getModuleSmsThemeName() {
        return mModuleSmsThemeName;
    }

    public String getModuleSetting() {
        return mModuleSetting;
    }

    public String getModuleSettingThemeName() {
        return mModuleSettingThemeName;
    }

    /* Setter */
    public void setSource(String source) {
        // Setters store the argument as given, null included; a null title, source or author id
        // makes getThemeUniqueFlag contain the text null.
        mSource = source;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setThemeGeneration(String themeGeneration) {
        mThemeGeneration = themeGeneration;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setScreen(String screen) {
        mScreen = screen;
    }

    public void setAssociateFontName(String associateFontName) {
        mAssociateFontName = associateFontName;
    }

    public void setUnlockPattern(String unlockPattern) {
        mUnlockPattern = unlockPattern;
    }

    public void setLockscreenPackagename(String lockscreenPackagename) {
        this.mLockscreenPackagename = lockscreenPackagename;
    }

    public void setLockscreenVersioncode(String lockscreenVersioncode) {
        this.mLockscreenVersioncode = lockscreenVersioncode;
    }

    /**
     * Sets the field read by getAcceptKernel and written by updateLockScreenTag.
     */
    public void setAcceptKernal(String acceptKernal) {
        mAcceptKernel = acceptKernal;
    }

    public void setTitleCn(String titleCn) {
        this.mTitleCn = titleCn;
    }

    public void setDynamicNumber(String dynamicNumber) {
        this.mDynamicNumber = dynamicNumber;
    }

    public void setModuleLockScreen(String moduleLockScreen) {
        this.mModuleLockScreen = moduleLockScreen;
    }

    public void setModuleLockScreenThemeName(String moduleLockScreenThemeName) {
        this.mModuleLockScreenThemeName = moduleLockScreenThemeName;
    }

    public void setModuleWallpaper(String moduleWallpaper) {
        this.mModuleWallpaper = moduleWallpaper;
    }

    public void setModuleWallpaperThemeName(String moduleWallpaperThemeName) {
        this.mModuleWallpaperThemeName = moduleWallpaperThemeName;
    }

    public void setModuleIcon(String moduleIcon) {
        this.mModuleIcon = moduleIcon;
    }

    public void setModuleIconThemeName(String moduleIconThemeName) {
        this.mModuleIconThemeName = moduleIconThemeName;
    }

    public void setModuleCallThemeName(String moduleCallThemeName) {
        this.mModuleCallThemeName = moduleCallThemeName;
    }

    public void setModuleSms(String moduleSms) {
        this.mModuleSms = moduleSms;
    }

    public void setModuleSmsThemeName(String moduleSmsThemeName) {
        this.mModuleSmsThemeName = moduleSmsThemeName;
    }

    public void setModuleSetting(String moduleSetting) {
        this.mModuleSetting = moduleSetting;
    }

    public void setModuleSettingThemeName(String moduleSettingThemeName) {
        this.mModuleSettingThemeName = moduleSettingThemeName;
    }

    /**
     * Sets the call module flag, the field read by getModuleCall.
     */
    public void setmoduleCall(String moduleCall){
        mModuleCall = moduleCall;
    }

    /**
     * Static check on a tag name. Each comparison is called on the constant, so a null tag simply
     * returns false.
     */
    public static boolean isMixThemeModuleTag(String tag) {
        if (ThemeDescription.MODULE_LOCK_SCREEN.equals(tag)
                || ThemeDescription.MODULE_WALLPAPER.equals(tag)
                || ThemeDescription.MODULE_ICON.equals(tag)
                || ThemeDescription.MODULE_CALL.equals(tag)
                || ThemeDescription.MODULE_SMS.equals(tag)
                || ThemeDescription.MODULE_SETTING.equals(tag)) {
            return true;
        }
        return false;
    }

    /**
     * Helper behind updateMixThemeModuleTag: replaces every root child named tag in the mix-using
     * description with one new element built from theme.
     */
    private void saveMixThemeDescriptionTag(String tag, ThemeDescription theme) {
        // Always targets description.xml under the mix-using theme directory, not the file this
        // instance may have been parsed from.
        String desFile = FileManagerHelper.getThemeMixUsingPath() + File.separator + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            // The document's first child is taken as the root element that holds all tags; new
            // elements are appended to it.
            Element content = (Element) document.getFirstChild();

            NodeList nodes = content.getChildNodes();
            // Walks backwards because getChildNodes returns a live list that shrinks on each
            // removal; counting down keeps the indices still to visit valid.
            for (int i = nodes.getLength() - 1; i >= 0; i--) {
                Node node = nodes.item(i);
                if (node.getNodeName().equals(tag)) {
                    node.getParentNode().removeChild(node);
                    ThemeLog.debug(TAG, node.getNodeName() + " node is exist, modify content(remove and add).");
                }
            }
            // The replacement goes at the end of the root, so a rewritten module moves after its
            // siblings rather than keeping its old position.
            Element mMod = document.createElement(tag);
            // Attribute values come from theme, not from this object: its unique flag and its
            // titleCn.
            mMod.setAttribute(MODULE_ATTR_THEME_UNIQUE_FLAG, theme.getThemeUniqueFlag());
            mMod.setAttribute(MODULE_ATTR_THEME_NAME, theme.getTitleCn());
            content.appendChild(mMod);

            // Serialises the edited DOM back over the same path, replacing the file's previous
            // contents.
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(desFile);

            // A Transformer created without a stylesheet copies the source unchanged, so the
            // output is the DOM exactly as edited.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setParameter(OutputKeys.VERSION, "1.0.0");
            transformer.setParameter(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
            ThemeLog.debug(TAG, "saveMixThemeDescriptionTag transform success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the module elements of the mix-using description from a MixThemeBean. The existing
     * module elements are removed, then one element per listed module type is appended, each
     * carrying the bean's unique flag and theme name.
     */
    public void updateMixThemeModuleFlagAfterTrialBuy(MixThemeBean module) {
        String desFile = FileManagerHelper.getThemeMixUsingPath() + File.separator + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            Element content = (Element) document.getFirstChild();

            NodeList nodes = content.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeName().equals(ThemeDescription.MODULE_ICON)
                        || node.getNodeName().equals(ThemeDescription.MODULE_CALL)
                        || node.getNodeName().equals(ThemeDescription.MODULE_SMS)
                        || node.getNodeName().equals(ThemeDescription.MODULE_SETTING)
                        || node.getNodeName().equals(ThemeDescription.MODULE_WALLPAPER)
                        || node.getNodeName().equals(ThemeDescription.MODULE_LOCK_SCREEN)) {
                    node.getParentNode().removeChild(node);
                    ThemeLog.debug(TAG, node.getNodeName() + " node is exist, modify content(remove and add).");
                }
            }

            // Module types: 0 lock screen, 1 wallpaper, 2 icon, 3 call, 4 sms, 5 setting
            String[] types = module.getModuleTypes().split(",");
            // Each entry must equal a digit exactly. An entry with spaces or an unknown number
            // leaves tagName null and is skipped, and a repeated entry appends a repeated element.
            // Example: 0,2 appends moduleLockScreen, then moduleIcon, both with the same flag and
            // name.
            for (String moduleType: types) {
                String tagName = null;
                if (moduleType.equals(String.valueOf(0))) {
                    tagName = ThemeDescription.MODULE_LOCK_SCREEN;
                }else if (moduleType.equals(String.valueOf(1))) {
                    tagName = ThemeDescription.MODULE_WALLPAPER;
                } else if (moduleType.equals(String.valueOf(2))) {
                    tagName = ThemeDescription.MODULE_ICON;
                } else if (moduleType.equals(String.valueOf(3))) {
                    tagName = ThemeDescription.MODULE_CALL;
                } else if (moduleType.equals(String.valueOf(4))) {
                    tagName = ThemeDescription.MODULE_SMS;
                } else if (moduleType.equals(String.valueOf(5))) {
                    tagName = ThemeDescription.MODULE_SETTING;
                }

                // TextUtils.isEmpty treats the null left by an unmatched entry as empty, so
                // nothing is appended for it.
                if (!TextUtils.isEmpty(tagName)) {
                    Element module1 = document.createElement(tagName);
                    module1.setAttribute(MODULE_ATTR_THEME_UNIQUE_FLAG, module.getUniqueFlag());
                    module1.setAttribute(MODULE_ATTR_THEME_NAME, module.getThemeName());
                    content.appendChild(module1);
                }
            }

            DOMSource source = new DOMSource(document);
            StreamResult StreamResult = new StreamResult(desFile);
            Transformer transFormer = TransformerFactory.newInstance().newTransformer();
            transFormer.setParameter(OutputKeys.VERSION, "1.0.0");
            transFormer.setParameter(OutputKeys.ENCODING, "utf-8");
            transFormer.transform(source, StreamResult);
            ThemeLog.debug(TAG, "updateMixThemeModuleFlagAfterTrialBuy transform success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the four lock screen elements in the mix-using description with the values held by
     * theme. A value that is empty in theme has its element removed and not re-added.
     */
    public void updateLockScreenTag(ThemeDescription theme) {
        String desFile = FileManagerHelper.getThemeMixUsingPath() + File.separator
                + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            Element content = (Element) document.getFirstChild();

            NodeList nodes = content.getChildNodes();
            // Counts down for the same live-list reason as in saveMixThemeDescriptionTag.
            for (int i = nodes.getLength() - 1; i >= 0; i--) {
                Node node = nodes.item(i);
                if (node.getNodeName().equals(ThemeDescription.LOCK_SCREEN_UNLOCK_PATTERN)
                    || node.getNodeName().equals(ThemeDescription.LOCK_SCREEN_SUPPORT_ENGINE)
                    || node.getNodeName().equals(ThemeDescription.LOCK_SCREEN_VERSIONCODE)
                    || node.getNodeName().equals(ThemeDescription.LOCK_SCREEN_PACKAGE_NAME)) {
                    node.getParentNode().removeChild(node);
                    ThemeLog.debug(TAG, node.getNodeName() + " node is exist, modify content(remove and add).");
                }
            }

            // Unlike the module elements, these values go into element text rather than
            // attributes, and they are appended in the fixed order pattern, kernel, version code,
            // package name.
            if (!TextUtils.isEmpty(theme.getUnlockPattern())) {
                Element pattern = document.createElement(ThemeDescription.LOCK_SCREEN_UNLOCK_PATTERN);
                pattern.setTextContent(theme.getUnlockPattern());
                content.appendChild(pattern);
            }

            if (!TextUtils.isEmpty(theme.getAcceptKernel())) {
                Element acceptKernal = document.createElement(ThemeDescription.LOCK_SCREEN_SUPPORT_ENGINE);
                acceptKernal.setTextContent(theme.getAcceptKernel());
                content.appendChild(acceptKernal);
            }

            if (!TextUtils.isEmpty(theme.getLockscreenVersioncode())) {
                Element acceptKernal = document.createElement(ThemeDescription.LOCK_SCREEN_VERSIONCODE);
                acceptKernal.setTextContent(theme.getLockscreenVersioncode());
                content.appendChild(acceptKernal);
            }

            if (!TextUtils.isEmpty(theme.getLockscreenPackagename())) {
                Element acceptKernal = document.createElement(ThemeDescription.LOCK_SCREEN_PACKAGE_NAME);
                acceptKernal.setTextContent(theme.getLockscreenPackagename());
                content.appendChild(acceptKernal);
            }

            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(desFile);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setParameter(OutputKeys.VERSION, "1.0.0");
            transformer.setParameter(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
            ThemeLog.debug(TAG, "updateLockScreenTag transform success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that a whole local theme was applied. It clears all six module elements from the
     * mix-using description and re-adds those the theme provides, each carrying the unique flag
     * and titleCn of the theme's description.
     */
    public void updateMixThemeModuleFlagAfterApplyWholeTheme(LocalTheme theme) {

        ThemeLog.debug(TAG, "updateMixThemeModuleFlag localTheme: " +theme.getDescriptionXML().getTitleCn()
                +", themeType = " + theme.getThemeType()+", moduleTypes = "+ theme.getModuleTypes());
        ThemeDescription description = theme.getDescriptionXML();
        String desFile = FileManagerHelper.getThemeMixUsingPath() + File.separator
                + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            Element content = (Element) document.getFirstChild();

            NodeList nodes = content.getChildNodes();
            for (int i = nodes.getLength() - 1; i >= 0; i--) {
                Node node = nodes.item(i);
                if (node.getNodeName().equals(ThemeDescription.MODULE_ICON)
                        || node.getNodeName().equals(ThemeDescription.MODULE_CALL)
                        || node.getNodeName().equals(ThemeDescription.MODULE_SMS)
                        || node.getNodeName().equals(ThemeDescription.MODULE_SETTING)
                        || node.getNodeName().equals(ThemeDescription.MODULE_WALLPAPER)
                        || node.getNodeName().equals(ThemeDescription.MODULE_LOCK_SCREEN)) {
                    node.getParentNode().removeChild(node);
                    ThemeLog.debug(TAG, node.getNodeName() + " node is exist, modify content(remove and add).");
                }
            }

            // Theme type 1 takes every module; otherwise only the listed module types
            String moduleTypes = theme.getModuleTypes();
            // The || short-circuits, so moduleTypes is not read when the theme type is 1.
            // Otherwise the match uses String.contains, so a type counts if its digit appears
            // anywhere in the string. Example: theme type 2 with moduleTypes 0,2 adds moduleIcon,
            // then, with 1 absent, takes the lock screen branch below.
            if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(2))) {
                addMixThemeModuleElement(document, content, MODULE_ICON, description);
            }
            if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(3))) {
                addMixThemeModuleElement(document, content, MODULE_CALL, description);
            }
            if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(4))) {
                addMixThemeModuleElement(document, content, MODULE_SMS, description);
            }
            if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(5))) {
                addMixThemeModuleElement(document, content, MODULE_SETTING, description);
            }
            // Listing the wallpaper type adds both the wallpaper and the lock screen element. The
            // else branch adds the lock screen alone when type 0 is listed without 1, so the lock
            // screen element is never added twice.
            if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(1))) {
                addMixThemeModuleElement(document, content, MODULE_WALLPAPER, description);
                addMixThemeModuleElement(document, content, MODULE_LOCK_SCREEN, description);
            } else if (theme.getThemeType() == 1
                    || moduleTypes.contains(String.valueOf(0))){
                addMixThemeModuleElement(document, content, MODULE_LOCK_SCREEN, description);
            }

            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(desFile);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setParameter(OutputKeys.VERSION, "1.0.0");
            transformer.setParameter(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
            ThemeLog.debug(TAG, "saveMixThemeDescriptionTag transform success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static because it uses no instance fields. It marks the wallpaper slot, the lock screen
     * slot, or both in the mix-using description as custom, according to the wallpaper's apply
     * type.
     */
    public static void updateMixThemeModuleFlagAfterApplyWallpaper(LocalWallpaper wallpaper) {
        String desFile = FileManagerHelper.getThemeMixUsingPath() + File.separator
                    + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            Element content = (Element) document.getFirstChild();

            // Apply types: 0 lock screen, 1 wallpaper, 2 both
            NodeList nodes = content.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Only elements for the slots being replaced are removed; e.g. apply type 0
                // removes moduleLockScreen and leaves moduleWallpaper in place.
                boolean isFindWallpaperModule = node.getNodeName().equals(ThemeDescription.MODULE_WALLPAPER)
                                            && (1 == wallpaper.getApplyType() || 2 == wallpaper.getApplyType());
                boolean isFindLockScreenModule = node.getNodeName().equals(ThemeDescription.MODULE_LOCK_SCREEN)
                                            && (0 == wallpaper.getApplyType() || 2 == wallpaper.getApplyType());
                if (isFindWallpaperModule || isFindLockScreenModule) {
                    node.getParentNode().removeChild(node);
                    ThemeLog.debug(TAG, node.getNodeName() + " node is exist, modify content(remove and add).");
                }
            }

            // Both slots get the fixed flag custom and the same fixed name, and apply type 2
            // appends the lock screen first, then the wallpaper. An apply type other than 0, 1 or
            // 2 removes and adds nothing but still rewrites the file.
            if (0 == wallpaper.getApplyType() ||  2 == wallpaper.getApplyType()) {
                Element mMod = document.createElement(ThemeDescription.MODULE_LOCK_SCREEN);
                mMod.setAttribute(MODULE_ATTR_THEME_UNIQUE_FLAG, "custom");
                mMod.setAttribute(MODULE_ATTR_THEME_NAME, "\u81ea\u5b9a\u4e49");
                content.appendChild(mMod);
            }
            if (1 == wallpaper.getApplyType() ||  2 == wallpaper.getApplyType()) {
                Element mMod = document.createElement(ThemeDescription.MODULE_WALLPAPER);
                mMod.setAttribute(MODULE_ATTR_THEME_UNIQUE_FLAG, "custom");
                mMod.setAttribute(MODULE_ATTR_THEME_NAME, "\u81ea\u5b9a\u4e49");
                content.appendChild(mMod);
            }

            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(desFile);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setParameter(OutputKeys.VERSION, "1.0.0");
            transformer.setParameter(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
            ThemeLog.debug(TAG, "updateMixThemeModuleFlagAfterApplyWallpaper transform success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes desc's stored module values into description.xml under extractPath. This is the only
     * writer that does not use the mix-using directory.
     */
    public void updateThemeModuleFlag(String extractPath, ThemeDescription desc) {
        String desFile = extractPath + File.separator + "description.xml";
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(new FileInputStream(desFile));
            Element content = (Element) document.getFirstChild();

            // No existing module elements are removed first, and all six are appended whether or
            // not desc holds a value for them.
            addMixThemeModuleElement(document, content, MODULE_ICON, desc.getModuleIcon(), desc.getModuleIconThemeName());
            addMixThemeModuleElement(document, content, MODULE_CALL, desc.getModuleCall(), desc.getModuleCallThemeName());
            addMixThemeModuleElement(document, content, MODULE_SMS, desc.getModuleSms(), desc.getModuleSmsThemeName());
            addMixThemeModuleElement(document, content, MODULE_SETTING, desc.getModuleSetting(), desc.getModuleSettingThemeName());
            addMixThemeModuleElement(document, content, MODULE_WALLPAPER, desc.getModuleWallpaper(), desc.getModuleWallpaperThemeName());
            addMixThemeModuleElement(document, content, MODULE_LOCK_SCREEN, desc.getModuleLockScreen(), desc.getModuleLockScreenThemeName());

            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(desFile);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setParameter(OutputKeys.VERSION, "1.0.0");
            transformer.setParameter(OutputKeys.ENCODING, "utf-8");
            transformer.transform(source, result);
            ThemeLog.debug(TAG, "updateUsingThemeModuleFlag success");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns the module slot chosen by moduleType on this object, then writes the same slot to
     * the mix-using description. Example: moduleType 2 sets mModuleIcon to description's unique
     * flag and mModuleIconThemeName to its titleCn, then replaces the moduleIcon element.
     */
    public void updateMixThemeModuleTag(int moduleType, ThemeDescription description) {

        String tagName = "";
        if (moduleType == 0) {
            tagName = ThemeDescription.MODULE_LOCK_SCREEN;
            mModuleLockScreen = description.getThemeUniqueFlag();
            mModuleLockScreenThemeName = description.getTitleCn();
        } else if (moduleType == 1) {
            tagName = ThemeDescription.MODULE_WALLPAPER;
            mModuleWallpaper = description.getThemeUniqueFlag();
            mModuleWallpaperThemeName = description.getTitleCn();
        } else if (moduleType == 2) {
            tagName = ThemeDescription.MODULE_ICON;
            mModuleIcon = description.getThemeUniqueFlag();
            mModuleIconThemeName = description.getTitleCn();
        } else if (moduleType == 3) {
            tagName = ThemeDescription.MODULE_CALL;
            mModuleCall = description.getThemeUniqueFlag();
            mModuleCallThemeName = description.getTitleCn();
        } else if (moduleType == 4) {
            tagName = ThemeDescription.MODULE_SMS;
            mModuleSms = description.getThemeUniqueFlag();
            mModuleSmsThemeName = description.getTitleCn();
        } else if (moduleType == 5) {
            tagName = ThemeDescription.MODULE_SETTING;
            mModuleSetting = description.getThemeUniqueFlag();
            mModuleSettingThemeName = description.getTitleCn();
        } else {
            // Any other type returns before touching the file, leaving both the fields and the
            // file unchanged.
            ThemeLog.infoAlways(TAG, "The module " + moduleType + " is not supported.");
            return;
        }
        ThemeLog.infoAlways(TAG, "saveMixThemeDescriptionTag the module " + tagName
                + ", themeUniqueKey is " + description.getThemeUniqueFlag());
        // The element written carries description's flag and titleCn, the same values just stored
        // in the fields, so the object and the file agree for this slot.
        saveMixThemeDescriptionTag(tagName, description);
    }

    /**
     * Overload that takes the flag from getThemeUniqueFlag and the name from getTitleCn.
     */
    private void addMixThemeModuleElement(Document doc, Element content, String tagName, ThemeDescription description) {
        addMixThemeModuleElement(doc, content, tagName, description.getThemeUniqueFlag(), description.getTitleCn());
    }

    /**
     * Appends at the end of content without checking for an element of the same name, so callers
     * that need replacement remove the old element first.
     */
    private void addMixThemeModuleElement(Document doc, Element content, String tagName, String flag, String name) {
        Element mMod = doc.createElement(tagName);
        mMod.setAttribute(MODULE_ATTR_THEME_UNIQUE_FLAG, flag);
        mMod.setAttribute(MODULE_ATTR_THEME_NAME, name);
        content.appendChild(mMod);
    }
}
