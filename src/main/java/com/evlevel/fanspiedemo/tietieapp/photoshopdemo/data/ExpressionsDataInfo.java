/*
 * Bundles the fields for one entry as a plain mutable bean with one getter and setter per field
 * and no logic of its own. The fields form two separate sets, snake_case ones such as id, name and
 * theme_id and exp-prefixed ones such as expId and expName, and nothing copies values from one set
 * to the other. Unlike ExpData it is not Serializable, and its list setters keep the list they are
 * given instead of copying it.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

import com.evlevel.fanspiedemo.data.DataDict;

import java.util.List;

/**
 * 表情包分类信息
 */
public class ExpressionsDataInfo {

    private String name;
    private String internal_name;
    private String package_path;
    private int version;
    private String icon_path;
    private String thumb_path;
    private int id;
    /**
     * Primitive booleans exist, is_update and recommend_firstItem start false, so isExist(),
     * isUpdate() and isRecommend_firstItem() return false until set.
     */
    private boolean exist;
    private int status;
    private int order;//排序
    private String description;
    /**
     * Its accessors are named isUpdate and setIsUpdate, not after the field, so renaming either
     * side needs the other checked.
     */
    private boolean is_update;
    private int from;
    private boolean recommend_firstItem;
    /**
     * Kept as raw text; nothing in this class parses or checks it, so malformed JSON passes
     * through unchanged.
     */
    private String entries_json;
    /**
     * An int, not a boolean; setIsFav stores any value given, with no range check.
     */
    private int isFav;
    private int theme_id;
    private String theme_name;
    /**
     * need_times and user_times are separate ints; this class derives nothing from them and keeps
     * no relation between them.
     */
    private int need_times;
    private int user_times;
    private int type;
    private int related_id;
    private int act_type;
    /**
     * A boxed Boolean, so it starts null and not false; getIsFirst returns null until set, and
     * unboxing that into a boolean throws NullPointerException.
     */
    private Boolean isFirst;
    private int kind_id;
    private String kind_name;
    private int bind_id;

    /**
     * Independent of the first set: expId and id, expName and name, expDesc and description,
     * expIcoPath and icon_path, and expThumbPath and thumb_path are separate fields, so setting
     * one leaves its counterpart unchanged.
     */
    private int expId;
    private int expCatId;
    private int expType;
    private String expName;
    private String expDesc;
    private String expCondition;
    private String expIcoPath;
    private String expThumbPath;
    private String expBigPath;
    private String tips;
    /**
     * These three list fields start null, unlike ExpData.listSub which starts empty, so reading
     * them before their setters are called yields null.
     */
    private List<DataDict> expImg;
    private List<ExpSubData> expSubData;
    private List<DataDict> expBanner;

    public String getKind_name() {
        return kind_name;
    }

    public void setKind_name(String kind_name) {
        this.kind_name = kind_name;
    }

    public int getRelated_id() {
        return related_id;
    }

    public void setRelated_id(int related_id) {
        this.related_id = related_id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getKind_id() {
        return kind_id;
    }

    public void setKind_id(int kind_id) {
        this.kind_id = kind_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getEntries_json() {
        return entries_json;
    }

    public void setEntries_json(String entries_json) {
        this.entries_json = entries_json;
    }

    public boolean isRecommend_firstItem() {
        return recommend_firstItem;
    }

    public void setRecommend_firstItem(boolean recommend_firstItem) {
        this.recommend_firstItem = recommend_firstItem;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternal_name() {
        return internal_name;
    }

    public void setInternal_name(String internal_name) {
        this.internal_name = internal_name;
    }

    public String getPackage_path() {
        return package_path;
    }

    public void setPackage_path(String package_path) {
        this.package_path = package_path;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads is_update, so a new object returns false until setIsUpdate(true) is called.
     */
    public boolean isUpdate() {
        return is_update;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.is_update = isUpdate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public int getNeed_times() {
        return need_times;
    }

    public void setNeed_times(int need_times) {
        this.need_times = need_times;
    }

    public int getUser_times() {
        return user_times;
    }

    public void setUser_times(int user_times) {
        this.user_times = user_times;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAct_type() {
        return act_type;
    }

    public void setAct_type(int act_type) {
        this.act_type = act_type;
    }


    public int getExpId() {
        return expId;
    }

    public void setExpId(int expId) {
        this.expId = expId;
    }

    public int getExpCatId() {
        return expCatId;
    }

    public void setExpCatId(int expCatId) {
        this.expCatId = expCatId;
    }

    public int getExpType() {
        return expType;
    }

    public void setExpType(int expType) {
        this.expType = expType;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getExpDesc() {
        return expDesc;
    }

    public void setExpDesc(String expDesc) {
        this.expDesc = expDesc;
    }

    public String getExpCondition() {
        return expCondition;
    }

    public void setExpCondition(String expCondition) {
        this.expCondition = expCondition;
    }

    public String getExpIcoPath() {
        return expIcoPath;
    }

    public void setExpIcoPath(String expIcoPath) {
        this.expIcoPath = expIcoPath;
    }

    public String getExpThumbPath() {
        return expThumbPath;
    }

    public void setExpThumbPath(String expThumbPath) {
        this.expThumbPath = expThumbPath;
    }

    public String getExpBigPath() {
        return expBigPath;
    }

    public void setExpBigPath(String expBigPath) {
        this.expBigPath = expBigPath;
    }

    public List<DataDict> getExpImg() {
        return expImg;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getExpImg;
     * setExpBanner and setSubData do the same.
     */
    public void setExpImg(List<DataDict> expImg) {
        this.expImg = expImg;
    }

    /**
     * Reads expSubData; the accessor pair drops the exp prefix, so search for getSubData and
     * setSubData, not getExpSubData.
     */
    public List<ExpSubData> getSubData() {
        return expSubData;
    }

    public void setSubData(List<ExpSubData> expSubData) {
        this.expSubData = expSubData;
    }

    public List<DataDict> getExpBanner() {
        return expBanner;
    }

    public void setExpBanner(List<DataDict> expBanner) {
        this.expBanner = expBanner;
    }

    /**
     * May return null, as described on isFirst; compare with Boolean.TRUE.equals(...) to avoid
     * unboxing null.
     */
    public Boolean getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(Boolean isFirst) {
        this.isFirst = isFirst;
    }

    public int getBind_id() {
        return bind_id;
    }

    public void setBind_id(int bind_id) {
        this.bind_id = bind_id;
    }

}
