/*
 * Holds one user's profile read from a server JSON object, together with third-party account
 * details from QQ, WeChat or Weibo when the "source" field names one of them. parseJson fills the
 * common fields first, then parsePlatformInfo fills the info object that matches the source.
 * getAvatar and getDisplayName fall back to those platform fields when the user's own values are
 * empty. setAvatar and setName also write to AppConfig, while setCachedName changes only this
 * object. toJson writes back the uid and source, plus the platform block for QQ or WeChat.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.fensib.AppConfig;
import cn.fenbedex.fensib.framework.yang.json.JsonReflector;
import cn.fenbedex.fensib.home.user.GroupMember;

public class UserInfo{

  /**
   * These are non-static inner classes, so each instance belongs to an enclosing UserInfo; the
   * fields below create one of each.
   */
  public class QqInfo
  {
    public String figureUrlQq;
    public String figureUrl;
    public String nickName;
    public String openId;
    public String gender;
    public int level;
  }

  public class WechatInfo
  {
    public String openId;
    public String nickName;
    public String country;
    public String province;
    public String city;
    public String headImgUrl;
    public String unionId;
    public int sex;
  }

  public class WeiboInfo
  {
    public String name;
    public String gender;
    public String avatar;
    public String location;
    public long weiboId;
    public int followersCount;
    public int friendsCount;
    public int statusesCount;
    public boolean verified;
  }

  /**
   * Created together with the object and never reassigned in this class, so the getters and
   * getDisplayName dereference them without null checks.
   */
  private WeiboInfo    weiboInfo    = new WeiboInfo();
  private QqInfo       qqInfo       = new QqInfo();
  private WechatInfo   wechatInfo   = new WechatInfo();

  public WeiboInfo getWeiboInfo() {
    return weiboInfo;
  }

  public QqInfo getQqInfo() {
    return qqInfo;
  }

  public WechatInfo getWechatInfo() {
    return wechatInfo;
  }

  private int                      uid;

  private String phone;//手机号码

  private String name;

  /**
   * A null avatar yields "" with no fallback, and only an empty string triggers the platform
   * lookup. The looked-up URL is stored back into avatar, so later calls return it directly. For
   * an unknown platform, avatar stays "" and the lookup runs again on each call.
   */
  public String getAvatar()
  {
    if( avatar == null )
    {
      return "";
    }

    if( !avatar.equals( "" ) )
    {
      return avatar;
    }

    switch( getPlatform() )
    {
      case "qq":
        avatar = getQqInfo().figureUrlQq;
        break;
      case "wechat":
        avatar = getWechatInfo().headImgUrl;
        break;
      case "weibo":
        avatar = getWeiboInfo().avatar;
        break;
      default:
        break;
    }
    return avatar;
  }

  public String getAvatarWidget()
  {
    return avatarWidget;
  }

  private String              avatar;
  private long                 birthday;
  private String        desc;
  private String school;
  private GroupMember career;
  private int  level;
  private String   account;
  private List<TopicItem> tags;
  /**
   * Starts as "" and is overwritten on every parseJson, which uses "" when "avatar_widget" is
   * absent.
   */
  private String avatarWidget = "";
  private int selectedIndex = -1;

  private String                   platform;
  private String                gender;
  private String  extra;

  /**
   * Tries the user's own name, then the Weibo name, then the QQ nickname, then the WeChat
   * nickname; the first non-empty one wins, and "" is returned when all are empty.
   * parsePlatformInfo fills only the block that matches source.
   */
  public String getDisplayName()
  {
    if( !TextUtils.isEmpty( this.name ) )
    {
      return this.name;
    }

    if( !TextUtils.isEmpty( this.weiboInfo.name ) )
    {
      return this.weiboInfo.name;
    }
    if( !TextUtils.isEmpty( this.qqInfo.nickName ) )
    {
      return this.qqInfo.nickName;
    }
    if( !TextUtils.isEmpty( this.wechatInfo.nickName ) )
    {
      return this.wechatInfo.nickName;
    }
    return "";
  }

  /**
   * Unlike setName, this leaves AppConfig untouched.
   */
  public void setCachedName(String name){
    this.name = name;
  }

  public int getUid()
  {
    return uid;
  }

  public void setUid( int uid )
  {
    this.uid = uid;
  }

  public String getPhone()
  {
    return phone;
  }

  public void setPhone( String phone )
  {
    this.phone = phone;
  }

  public boolean hasPhone()
  {
    return !ClickGuard.isEmpty( phone );
  }

  public String getPlatform()
  {
    return platform;
  }

  public void setPlatform( String platform )
  {
    this.platform = platform;
  }

  public String getGender()
  {
    if( gender == null ){
      return "";
    }

    return gender;
  }

  public void setGender( String gender )
  {
    this.gender = gender;
  }

  /**
   * Maps "男" to 1, "女" to 2 and any other value to 0.
   */
  public int getGenderCode()
  {
    if( ClickGuard.isEmpty( this.gender ) )
    {
      return 0;
    }

    switch( this.gender )
    {
      case "男":
        return 1;
      case "女":
        return 2;
      default:
        return 0;
    }
  }

  public long getBirthday()
  {
    return birthday;
  }

  public void setBirthday( long birthday )
  {
    this.birthday = birthday;
  }

  public String getDesc()
  {
    if( desc == null )
    {
      return "";
    }
    return desc;
  }

  public void setDesc( String desc )
  {
    this.desc = desc;
  }

  public String getSchool()
  {
    return school;
  }

  public void setSchool( String school )
  {
    this.school = school;
  }

  public GroupMember getCareer()
  {
    return career;
  }

  public void setCareer( GroupMember career )
  {
    this.career = career;
  }

  public void setTags( List<TopicItem> tags )
  {
    this.tags = tags;
  }

  public List<TopicItem> getTags()
  {
    return tags;
  }

  public int getLevel()
  {
    return level;
  }

  public void setLevel( int level )
  {
    this.level = level;
  }

  public void setAccount( String account )
  {
    this.account = account;
  }

  public void setExtra( String extra )
  {
    this.extra = extra;
  }

  /**
   * Also stores the URL in AppConfig. Because parseJson calls this, parsing JSON that contains
   * "avatar" updates that stored value too.
   */
  public void setAvatar( String avatarUrl )
  {
    this.avatar = avatarUrl;
    AppConfig.setUserAvatar( avatarUrl );
  }

  /**
   * Also writes to AppConfig; parseJson reaches this only after setCachedName has already set the
   * same name.
   */
  public void setName( String name )
  {
    this.name = name;
    AppConfig.setUserName( name );
  }

  /**
   * A null json does nothing. Most keys are applied only when present, so absent keys keep earlier
   * values. The exceptions are uid, which becomes 0 when absent, and avatarWidget. Platform
   * parsing runs last and can throw JSONException after the common fields are already set.
   */
  public void parseJson( JSONObject json ) throws JSONException
  {
    if( json == null )
    {
      return;
    }

    setUid( json.optInt( "uid" ) );
    if( json.has( "name" ) )
    {
      this.setCachedName( json.optString( "name" ) );
    }
    if( json.has( "phone" ) )
    {
      setPhone( json.optString( "phone" ) );
    }
    if( json.has( "birthday" ) )
    {
      setBirthday( json.optLong( "birthday" ) );
    }

    if( json.has( "gender" ) )
    {
      setGender( json.optString( "gender" ) );
    }

    if( json.has( "desc" ) )
    {
      setDesc( json.optString( "desc" ) );
    }

    // optJSONObject returns null when "career" is JSON null or not an object, so those cases leave
    // career unchanged.
    if( json.has( "career" ) && json.optJSONObject( "career" ) != null )
    {
      setCareer( JsonReflector.fromJsonObject( GroupMember.class,   json.optJSONObject( "career" ) ) );
    }

    if( json.has( "school" ) )
    {
      setSchool( json.optString( "school" ) );
    }

    avatarWidget = json.optString( "avatar_widget", "" );

    if( json.has( "avatar" ) )
    {
      setAvatar( json.optString( "avatar" ) );
    }

    if( json.has( "name" ) )
    {
      setName( json.optString( "name" ) );
    }

    if( json.has( "level" ) )
    {
      // The fallback 1 applies only when "level" is present but cannot be read as a number.
      setLevel( json.optInt( "level", 1 ) );
    }

    if( json.has( "account" ) )
    {
      setAccount( json.optString( "account" ) );
    }

    parsePlatformInfo( json );
  }

  /**
   * optString gives "" when "source" is absent, so getPlatform is non-null here and no branch
   * runs. For qq, wechat and weibo the nested object is fetched with getJSONObject, which throws
   * JSONException when it is missing. The other fields use opt defaults: "", 0 or false.
   */
  private void parsePlatformInfo( JSONObject json ) throws JSONException
  {
    // 首先处理第三方登录数据
    setPlatform( json.optString( "source" ) );
    if( getPlatform().equals( "qq" ) )
    {
      JSONObject qqJson = json.getJSONObject( "qq_info" );
      getQqInfo().nickName = qqJson.optString( "nick_name" );
      getQqInfo().gender = qqJson.optString( "gender" );
      getQqInfo().figureUrl = qqJson.optString( "figure_url" );
      getQqInfo().figureUrlQq = qqJson.optString( "figure_url_qq" );
      getQqInfo().openId = qqJson.optString( "open_id" );
      getQqInfo().level = qqJson.optInt( "level" );

    } else if( getPlatform().equals( "wechat" ) )
    {
      JSONObject wechatJson = json.getJSONObject( "wechat_info" );
      getWechatInfo().openId = wechatJson.optString( "open_id" );
      getWechatInfo().nickName = wechatJson.optString( "nick_name" );
      getWechatInfo().country = wechatJson.optString( "country" );
      getWechatInfo().province = wechatJson.optString( "province" );
      getWechatInfo().city = wechatJson.optString( "city" );
      getWechatInfo().headImgUrl = wechatJson.optString( "head_img_url" );
      getWechatInfo().unionId = wechatJson.optString( "union_id" );
      getWechatInfo().sex = wechatJson.optInt( "sex" );
    } else if( getPlatform().equals( "weibo" ) )
    {
      JSONObject weiboJson = json.getJSONObject( "weibo_info" );
      getWeiboInfo().name = weiboJson.optString( "name" );
      getWeiboInfo().gender = weiboJson.optString( "gender" );
      getWeiboInfo().avatar = weiboJson.optString( "avatar" );
      getWeiboInfo().location = weiboJson.optString( "location" );
      // Unlike its siblings, this uses getLong, so an absent or non-numeric weibo_id throws and
      // stops parsing.
      getWeiboInfo().weiboId = weiboJson.getLong( "weibo_id" );
      getWeiboInfo().followersCount = weiboJson.optInt( "followers_count" );
      getWeiboInfo().friendsCount = weiboJson.optInt( "friends_count" );
      getWeiboInfo().statusesCount = weiboJson.optInt( "statuses_count" );
      getWeiboInfo().verified = weiboJson.optBoolean( "verfied" );
    }
  }

  /**
   * Only QQ and WeChat get a nested block plus a top-level "name" taken from the platform
   * nickname. A Weibo account or one with no source comes out with just uid and source. org.json
   * drops a key whose value is null, so a null platform omits "source".
   */
  public JSONObject toJson() throws JSONException
  {
    JSONObject root = new JSONObject();
    root.put( "uid", uid );

    root.put( "source", platform );
    JSONObject us = new JSONObject();
    if( "qq".equals( platform ) )
    {
      us.put( "nick_name", qqInfo.nickName );
      us.put( "open_id", qqInfo.openId );
      us.put( "gender", qqInfo.gender );
      us.put( "figure_url", qqInfo.figureUrl );
      us.put( "figure_url_qq", qqInfo.figureUrlQq );
      us.put( "level", qqInfo.level );

      root.put( "qq_info", us );
      root.put( "name", qqInfo.nickName );
    } else if( "wechat".equals( platform ) )
    {
      us.put( "nick_name", wechatInfo.nickName );
      us.put( "open_id", wechatInfo.openId );
      us.put( "country", wechatInfo.country );
      us.put( "province", wechatInfo.province );
      us.put( "city", wechatInfo.city );
      us.put( "head_img_url", wechatInfo.headImgUrl );
      us.put( "sex", wechatInfo.sex );
      us.put( "union_id", wechatInfo.unionId );

      root.put( "wechat_info", us );
      root.put( "name", wechatInfo.nickName );
    }

    return root;
  }

}
