/*
 * Plain holder for one list item that carries the request outcome (status, error, result)
 * alongside the item's own data. Every field starts at the Java default (0, false or null) except
 * listInteresting, which starts as an empty list. Getters hand back the stored objects, not
 * copies, so changing a returned map or list changes this item. No method computes or cross-checks
 * one field from another, so paired fields such as isLiked and is_liked, or keyWordMap and
 * keyWord_ids, agree only if the caller sets both.
 */
package com.evlevel.fanspiedemo.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One item of an article, TieTie or topic list; status, error and result: the request's outcome.
 */
public class ArticleListInfo {
    /**
     * id and article_id are separate ints, both 0 until set; nothing here copies one into the
     * other.
     */
    private int id;
    private int article_id;
    /**
     * False until setStatus(true); it is read through getStatus, not an is-prefixed getter.
     */
    private boolean status;
    /**
     * error and result stay null unless set, so a reader must check for null before using them.
     */
    private String error;
    private String result;
    private String title;
    private int actType;
    private int articleSourceShow;
    private String author;
    private String author_avatar;
    /**
     * author_gender and author_rank are plain ints with no range check; any value passed to the
     * setter is kept.
     */
    private int author_gender;
    private int author_id;
    private int author_rank;
    private int be_vote;
    private int category;
    private int commentListType;
    private int commentType;
    /**
     * comment_count is not tied to listComments: setting a list of 3 comments leaves comment_count
     * at its old value, 0 by default.
     */
    private int comment_count;
    /**
     * A single CommentsInfo held apart from listComments; both are null until set.
     */
    private CommentsInfo commentsInfo;
    /**
     * datetime, like latest_datetime below, is a raw String and is never parsed here.
     */
    private String datetime;
    private String description;
    /**
     * disLikeCount, like_count, read_count and shareCount are stored counters only; no method
     * increments them, so a caller that flips isLiked must also set like_count itself.
     */
    private int disLikeCount;
    private String excerpt;
    private int exp_id;
    private int exp_kind_id;
    private int exp_version;
    /**
     * featured_image is a plain String, while the b and w info fields hold FeaturedImageWInfo
     * objects; those references are null until set, even though a FeaturedImageWInfo's own url
     * starts as an empty string.
     */
    private String featured_image;
    private FeaturedImageWInfo featured_image_b_info;
    private FeaturedImageWInfo featured_image_w_info;
    private int friendship;
    private String game_Url;
    private String game_desc;
    private String game_name;
    private String guide_word;
    /**
     * hot_topic and isTop are booleans, false until set.
     */
    private boolean hot_topic;
    /**
     * isLiked (boolean) and is_liked (int) are independent: setIsLiked(true) leaves is_liked at 0
     * unless setIs_liked is also called.
     */
    private boolean isLiked;
    private boolean isTop;
    /**
     * is_in_blacklist is an int, not a boolean; the setter accepts any value.
     */
    private int is_in_blacklist;
    private int is_liked;
    private int joined_count;
    /**
     * keyWordMap maps an Integer key to a String and keyWord_ids is a separate id list; both are
     * null until set, and nothing keeps the list and the map's keys in step.
     */
    private HashMap<Integer,String> keyWordMap;
    private ArrayList<Integer> keyWord_ids;
    /**
     * An unset kind reads 0, the same as a kind explicitly set to 0, so a reader cannot tell the
     * two apart.
     */
    private int kind;
    private int latest_sub;
    private int like_count;
    /**
     * liker and liker_ids follow the same pattern as keyWordMap and keyWord_ids: a map and a list
     * that are set independently.
     */
    private HashMap<Integer,String> liker;
    private ArrayList<Integer> liker_ids;
    private List<CommentsInfo> listComments;
    /**
     * The only field with a non-null start value, so getListInteresting returns an empty list
     * rather than null until setListInteresting replaces it.
     */
    private ArrayList<InterestingTieTieInfo> listInteresting = new ArrayList<>();
    private int manager;
    private int order;
    private int privilege;
    private int read_count;
    private int round_count;
    private int shareCount;
    private String share_word;
    /**
     * The sign_ values are separate ints; nothing derives sign_remain_times from sign_need_times
     * and sign_user_times, so with need 7 and user 3, remain stays at whatever was set, 0 by
     * default.
     */
    private int sign_continue;
    private int sign_expId;
    private String sign_expName;
    private int sign_join;
    private int sign_need_times;
    private int sign_remain_times;
    private int sign_status;
    private int sign_user_times;
    private int sign_valid;
    private String tagName;
    private String tagPath;
    private int theme_admin;
    private int theme_id;
    /**
     * thumb1 to thumb3, thumb_path and thumb_path_big are five independent Strings, each null
     * until set.
     */
    private String thumb1;
    private String thumb2;
    private String thumb3;
    private String thumb_path;
    private String thumb_path_big;
    /**
     * Both lists hold TTImageInfo elements and are null until set; the setter keeps the caller's
     * list itself, so later changes to that list show through the getter.
     */
    private List<TTImageInfo> ttImgInfoListS;
    private List<TTImageInfo> ttImgUrlListT;
    /**
     * As with kind, an unset type reads 0 and cannot be told apart from a type set to 0.
     */
    private int type;
    /**
     * Held as given and null until set.
     */
    private SerialArticleList update_info;
    private String latest_datetime;
    private int use_exp_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public int getArticleSourceShow() {
        return articleSourceShow;
    }

    public void setArticleSourceShow(int articleSourceShow) {
        this.articleSourceShow = articleSourceShow;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public void setAuthor_avatar(String author_avatar) {
        this.author_avatar = author_avatar;
    }

    public int getAuthor_gender() {
        return author_gender;
    }

    public void setAuthor_gender(int author_gender) {
        this.author_gender = author_gender;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public int getAuthor_rank() {
        return author_rank;
    }

    public void setAuthor_rank(int author_rank) {
        this.author_rank = author_rank;
    }

    public int getBe_vote() {
        return be_vote;
    }

    public void setBe_vote(int be_vote) {
        this.be_vote = be_vote;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCommentListType() {
        return commentListType;
    }

    public void setCommentListType(int commentListType) {
        this.commentListType = commentListType;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public CommentsInfo getCommentsInfo() {
        return commentsInfo;
    }

    public void setCommentsInfo(CommentsInfo commentsInfo) {
        this.commentsInfo = commentsInfo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDisLikeCount() {
        return disLikeCount;
    }

    public void setDisLikeCount(int disLikeCount) {
        this.disLikeCount = disLikeCount;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public int getExp_id() {
        return exp_id;
    }

    public void setExp_id(int exp_id) {
        this.exp_id = exp_id;
    }

    public int getExp_kind_id() {
        return exp_kind_id;
    }

    public void setExp_kind_id(int exp_kind_id) {
        this.exp_kind_id = exp_kind_id;
    }

    public int getExp_version() {
        return exp_version;
    }

    public void setExp_version(int exp_version) {
        this.exp_version = exp_version;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public FeaturedImageWInfo getFeatured_image_b_info() {
        return featured_image_b_info;
    }

    public void setFeatured_image_b_info(FeaturedImageWInfo featured_image_b_info) {
        this.featured_image_b_info = featured_image_b_info;
    }

    public FeaturedImageWInfo getFeatured_image_w_info() {
        return featured_image_w_info;
    }

    public void setFeatured_image_w_info(FeaturedImageWInfo featured_image_w_info) {
        this.featured_image_w_info = featured_image_w_info;
    }

    public int getFriendship() {
        return friendship;
    }

    public void setFriendship(int friendship) {
        this.friendship = friendship;
    }

    public String getGame_Url() {
        return game_Url;
    }

    public void setGame_Url(String game_Url) {
        this.game_Url = game_Url;
    }

    public void setGame_desc(String game_desc) {
        this.game_desc = game_desc;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGuide_word() {
        return guide_word;
    }

    public void setGuide_word(String guide_word) {
        this.guide_word = guide_word;
    }

    public boolean isHot_topic() {
        return hot_topic;
    }

    public void setHot_topic(boolean hot_topic) {
        this.hot_topic = hot_topic;
    }

    public boolean getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public int getIs_in_blacklist() {
        return is_in_blacklist;
    }

    public void setIs_in_blacklist(int is_in_blacklist) {
        this.is_in_blacklist = is_in_blacklist;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getJoined_count() {
        return joined_count;
    }

    public void setJoined_count(int joined_count) {
        this.joined_count = joined_count;
    }

    /**
     * Returns the stored map itself, so a caller that adds or removes entries changes this item's
     * data.
     */
    public HashMap<Integer,String> getKeyWordMap() {
        return keyWordMap;
    }

    public void setKeyWordMap(HashMap<Integer,String> keyWordMap) {
        this.keyWordMap = keyWordMap;
    }

    public ArrayList<Integer> getKeyWord_ids() {
        return keyWord_ids;
    }

    public void setKeyWord_ids(ArrayList<Integer> keyWord_ids) {
        this.keyWord_ids = keyWord_ids;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getLatest_sub() {
        return latest_sub;
    }

    public void setLatest_sub(int latest_sub) {
        this.latest_sub = latest_sub;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public HashMap<Integer,String> getLiker() {
        return liker;
    }

    public void setLiker(HashMap<Integer,String> liker) {
        this.liker = liker;
    }

    public ArrayList<Integer> getLiker_ids() {
        return liker_ids;
    }

    public void setLiker_ids(ArrayList<Integer> liker_ids) {
        this.liker_ids = liker_ids;
    }

    public List<CommentsInfo> getListComments() {
        return listComments;
    }

    public void setListComments(List<CommentsInfo> listComments) {
        this.listComments = listComments;
    }

    /**
     * Returns the live list, so adding to it changes this item without calling the setter.
     */
    public ArrayList<InterestingTieTieInfo> getListInteresting() {
        return listInteresting;
    }

    /**
     * Replaces the initial empty list; passing null makes getListInteresting return null from then
     * on.
     */
    public void setListInteresting(ArrayList<InterestingTieTieInfo> listInteresting) {
        this.listInteresting = listInteresting;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setRead_count(int read_count) {
        this.read_count = read_count;
    }

    public int getRound_count() {
        return round_count;
    }

    public void setRound_count(int round_count) {
        this.round_count = round_count;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getShare_word() {
        return share_word;
    }

    public void setShare_word(String share_word) {
        this.share_word = share_word;
    }

    public int getSign_continue() {
        return sign_continue;
    }

    public void setSign_continue(int sign_continue) {
        this.sign_continue = sign_continue;
    }

    public int getSign_expId() {
        return sign_expId;
    }

    public void setSign_expId(int sign_expId) {
        this.sign_expId = sign_expId;
    }

    public void setSign_expName(String sign_expName) {
        this.sign_expName = sign_expName;
    }

    public int getSign_join() {
        return sign_join;
    }

    public void setSign_join(int sign_join) {
        this.sign_join = sign_join;
    }

    public int getSign_need_times() {
        return sign_need_times;
    }

    public void setSign_need_times(int sign_need_times) {
        this.sign_need_times = sign_need_times;
    }

    public int getSign_remain_times() {
        return sign_remain_times;
    }

    public void setSign_remain_times(int sign_remain_times) {
        this.sign_remain_times = sign_remain_times;
    }

    public int getSign_status() {
        return sign_status;
    }

    public void setSign_status(int sign_status) {
        this.sign_status = sign_status;
    }

    public int getSign_user_times() {
        return sign_user_times;
    }

    public void setSign_user_times(int sign_user_times) {
        this.sign_user_times = sign_user_times;
    }

    public int getSign_valid() {
        return sign_valid;
    }

    public void setSign_valid(int sign_valid) {
        this.sign_valid = sign_valid;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagPath() {
        return tagPath;
    }

    public void setTagPath(String tagPath) {
        this.tagPath = tagPath;
    }

    public int getTheme_admin() {
        return theme_admin;
    }

    public void setTheme_admin(int theme_admin) {
        this.theme_admin = theme_admin;
    }

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getThumb1() {
        return thumb1;
    }

    public void setThumb1(String thumb1) {
        this.thumb1 = thumb1;
    }

    public String getThumb2() {
        return thumb2;
    }

    public void setThumb2(String thumb2) {
        this.thumb2 = thumb2;
    }

    public String getThumb3() {
        return thumb3;
    }

    public void setThumb3(String thumb3) {
        this.thumb3 = thumb3;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public String getThumb_path_big() {
        return thumb_path_big;
    }

    public void setThumb_path_big(String thumb_path_big) {
        this.thumb_path_big = thumb_path_big;
    }

    public List<TTImageInfo> getTtImgInfoListS() {
        return ttImgInfoListS;
    }

    public void setTtImgInfoListS(List<TTImageInfo> ttImgInfoListS) {
        this.ttImgInfoListS = ttImgInfoListS;
    }

    public List<TTImageInfo> getTtImgUrlListT() {
        return ttImgUrlListT;
    }

    public void setTtImgUrlListT(List<TTImageInfo> ttImgUrlListT) {
        this.ttImgUrlListT = ttImgUrlListT;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SerialArticleList getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(SerialArticleList update_info) {
        this.update_info = update_info;
    }

    public String getLatest_datetime() {
        return latest_datetime;
    }

    public void setLatest_datetime(String latest_datetime) {
        this.latest_datetime = latest_datetime;
    }

    public int getUse_exp_count() {
        return use_exp_count;
    }

    public void setUse_exp_count(int use_exp_count) {
        this.use_exp_count = use_exp_count;
    }
}
