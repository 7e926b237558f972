/*
 * Collects the endpoint strings the app requests as public static fields, one per endpoint. Most
 * endpoints join a host field with a path and fixed query parameters. That joining runs once, when
 * the class is initialised, in declaration order, which is why each host is declared above the
 * fields that use it. Every field is static and non-final, so assigning a new host later does not
 * rebuild the endpoints already derived from it. Several user endpoints end in "access_token=",
 * and groupListUrl ends in "page=", so callers append the value directly.
 */
package com.zalbera.overall;

/**
 * 集中管理应用使用的url
 */
public class Url {
    /**
     * 论坛的host
     */
    public static String forumHost = "https://bbs.ridenews.example/";
    /**
     * 用户的host
     */
    public static String userHost = "https://i.ridenews.example/";
    /**
     * 资讯的地址
     */
    public static String infoHome = "https://www.ridenews.example/";
    /**
     * 车友发布群组的地址
     */
    public static String groupHome = "http://c.ridenews.example/";
    /**
     * Public, static and non-final, so it can be reassigned at runtime. No endpoint string here
     * includes it, so the code that builds a request has to add it.
     */
    public static String client_id = "YOUR_CLIENT_ID";
    /**
     * Paired with client_id and, like it, not joined into any endpoint in this class.
     */
    public static String client_secret = "YOUR_CLIENT_SECRET";
    /**
     * 首页帖子列表
     */
    public static String getForumHostHomeList = forumHost + "api/mobile/index.php?module=new_thread&version=4";
    /**
     * 根据板块id获取帖子列表
     */
    public static String getForumPostList = forumHost + "api/mobile/index.php?module=forumdisplay&version=4";
    /**
     * 获取某个帖子的内容
     */
    public static String getForumPost = forumHost + "api/mobile/index.php?module=viewthread&version=4&ppp=10";
    /**
     * 获取论坛发帖秘钥
     */
    public static String getUploadHash = forumHost + "api/mobile/index.php?module=checkpost&version=4";
    /**
     * 图片上传到论坛
     */
    public static String uploadForumPic = forumHost + "api/mobile/index.php?module=forumupload&version=4&type=image&simple=2";
    /**
     * 添加论坛token
     */
    public static String addTokenToForum = forumHost + "api/ucenter_plus/ucenter_plus.php";

    /**
     * 发布新帖
     */
    public static String issuePost = forumHost+"api/mobile/index.php?module=newthread&version=4&topicsubmit=yes";

    /**
     * 编辑一个帖子
     */
    public static String editPost=forumHost+"api/mobile/index.php?module=editthread&version=4&editsubmit=yes";

    /**
     * 收藏一篇帖子
     */
    public static String collectPost=forumHost+"api/mobile/index.php?module=favthread&version=4";
    /**
     * 删除用户收藏的帖子
     */
    public static String deleteCollect=forumHost+"api/mobile/index.php?module=favforum&version=4&op=delete&deletesubmit=true";
    /**
     * 点评帖子
     */
    public static String commentPost=forumHost+"api/mobile/index.php?module=sendreply&version=4&commentsubmit=yes&comment=yes";

    /**
     * 回复帖子
     */
    public static String replyPost=forumHost+"api/mobile/index.php?module=sendreply&version=4&replysubmit=yes";
    /**
     * 请求评分项目
     */
    public static String getRateScore=forumHost+"api/mobile/index.php?module=rate&version=4&inajax=1";

    /**
     * 评分
     */
    public static String markPost=forumHost+"api/mobile/index.php?module=rate&version=4&ratesubmit=yes&inajax=1";

    /**
     * 获取论坛的通知列表
     */
    public static String getForumNotice=forumHost+"api/mobile/index.php?module=notice&version=4";
    /**
     * 删除帖子
     */
    public static String deletePost=forumHost+"api/mobile/index.php?module=editthread&version=4&editsubmit=yes&delete=1";

    /**
     * 同意添加好友
     */
    public static String agreeFriend=forumHost+"api/mobile/index.php?module=friends&version=4&add2submit=true&op=add&gid=1";

    /**
     * 获取编辑项目的内容
     */
    public static String getEditPostInfo=forumHost+"api/mobile/index.php?module=editthread&version=4&fid=2&tid=36&pid=75";

    /**
     * 编辑帖子
     */
    public static String EditPost=forumHost+"api/mobile/index.php?module=editthread&version=4&editsubmit=yes";

    /**
     * 对论坛作退出登录
     */
    public static String logoutForum=forumHost+"api/mobile/index.php?module=login&action=logout&version=4";

    /**
     * 对论坛获取关注的人列表
     */
    public static String getFollowingList = forumHost + "api/mobile/index.php?module=follow&version=4&do=following";

    /**
     * 对论坛获取 关注我的人列表
     */
    public static String getFollowerList = forumHost + "api/mobile/index.php?module=follow&version=4&do=follower";

    /**
     * 对论坛获取好友列表
     */
    public static String getFriendList = forumHost + "api/mobile/index.php?module=friend_all&version=4";

    /**
     * 获取用户授权
     */
    public static String getUserAuthorize = userHost + "oauth2/token";

    /**
     * 获取用户token
     */
    public static String getUserToken = userHost + "oauth2/token";

    /**
     * 获取当前登陆用户信息
     */
    public static String getCurrentUser = userHost + "api/user/current.json";
    /**
     * 检验邮箱是否唯一
     */
    public static String getCheckEmail = userHost + "api/user/checkemail.json";
    /**
     * 注册
     */
    public static String getRegister = userHost + "api/user/register.json?access_token=";
    /**
     * 修改密码
     */
    public static String alterPassword = userHost + "api/user/password.json?access_token=";
    /**
     * 找回密码
     */
    public static String findPasswrod = userHost + "api/user/reset.json?access_token=";
    /**
     * 第三方登陆
     */
    public static String thirdLogin = userHost + "oauth2/login.json?access_token=";

    /**
     * 第三方注册
     */
    public static String thirdRegister = userHost + "oauth2/register.json?access_token=";

    /**
     * 绑定第三方账号登陆
     */
    public static String thirdConnect = userHost + "oauth2/connect.json?access_token=";
    /**
     * 删除第三方登陆
     */
    public static String thirdDelete = userHost + "oauth2/disconnect.json?access_token=";
    /**
     * 用户上传头像
     */
    public static String uploadAvatar = userHost + "Oauth2/avatar";

    /**
     * 获取论坛用户信息
     */
    public static String getForumUserInfo = forumHost + "api/mobile/index.php?module=profile&version=4";
    /**
     * 获取用户收藏的帖子
     */
    public static String getPersonPostCollect = forumHost + "api/mobile/index.php?module=myfavthread&version=4";

    /**
     * 获取用户发布的帖子
     */
    public static String getPersonIssuePost = forumHost + "api/mobile/index.php?module=mythread&version=4";
    /**
     * 用户反馈页面
     */
    public static String userFeedback = infoHome + "app.php?m=feedback&a=feedback";

    /**
     * 发送好友请求
     */
    public static String requestAddFriend = forumHost + "api/mobile/index.php?module=friends&version=4&addsubmit=true&op=add&gid=0&add2submit=true";
    /**
     * 删除好友请求
     */
    public static String requestDeleteFriend = forumHost + "api/mobile/index.php?module=friends&version=4&op=ignore&friendsubmit=true";

    /**
     * 关注某人
     */
    public static String followSomeone = forumHost + "api/mobile/index.php?module=editfollow&version=4&op=add";
    /**
     * 取消关注某人
     */
    public static String deleteFollowSomeone = forumHost + "api/mobile/index.php?module=editfollow&version=4&op=del";
    /**
     * 移除关注我的人
     */
    public static String deleteFollower = forumHost + "api/mobile/index.php?module=editfollow&version=4&op=delfollower";
    /**
     * 获取对方允许与我交互权限
     * */
    public static String getFriendPermission = forumHost + "api/mobile/index.php?module=privacy&version=4";
    /**
     * 设置对方允许与我交互权限
     * */
    public static String setFriendPermission = forumHost + "api/mobile/index.php?module=privacy&version=4&privacysubmit=true";
    /**
     * 获取新消息提醒及屏蔽设置
     */
    public static String getMessageSetting = forumHost + "api/mobile/index.php?module=pmsetting&version=4";
    /**
     * 设置新消息提醒及屏蔽
     */
    public static String setMessageSetting = forumHost + "api/mobile/index.php?module=pmsetting&version=4&settingsubmit=true";
    /**
     * 首页图片切换的url
     */
    public static String picsPlayUrl = groupHome +"api/hb";
    /**
     * 车友结交的帖子地址
     * groupListUrl加上页码;
     */
    public static String groupListUrl = groupHome +"api/rss?page=";
    /**
     * 资讯的数据列表
     */
    public static String infoNormalListUrl = infoHome + "app.php?m=client&a=render&showType=newsList";
    /**
     * 图片列表
     */
    public static String infoPicListUrl=infoHome + "app.php?m=client&a=render&showType=pictureList";

    /**
     * 视频列表
     */
    public static String infoVideoListUrl=infoHome + "app.php?m=client&a=render&showType=videoList";

    /**
     * 专题列表
     */
    public static String infoSubjectListUrl=infoHome + "app.php?m=client&a=render&showType=specialList";
    
    /**
     * 资讯评论
     */
    public static String infoCommentUrl = infoHome + "app.php?m=client&a=comment&methodType=getArticleComment";
    
    /**
     * 添加资讯评论
     */
    public static String infoAddCommentUrl =  infoHome + "app.php?m=client&a=comment&methodType=addArticleComment";
    
    /**
     * 会员评论
     */
    public static String userCommentUrl =  infoHome + "app.php?m=client&a=comment&methodType=getUserComment";
    
    /**
     * 评论头像地址
     */
    public static String infoHeadIconUrl =  "http://avatar.ridenews.example/avatar.php?size=middle&uid=";
    
    /**
     * 给资讯评论点赞
     */
    public static String infoPraiseUrl=infoHome+"app.php?m=client&a=comment&methodType=votecomment";

    /**
     * 视讯
     */
    public static String infoVideoTextUrl=infoHome+"app.php?m=client&a=render&classid=121";

    /**
     * 图文
     */
    public static String infoImageTextUrl=infoHome+"app.php?m=client&a=render&classid=120";
    
    /**
     * 优酷视频地址
     */
    public static String infoYouKuVideoUrl = "http://player.youku.com/embed/";
    
    /**
     * 资讯详情地址
     */
    public static String infoDetailUrl =infoHome+"app.php?m=client&a=render";
    
    /**
     * 对资讯点赞
     */
    public static String infoFavorUrl = infoHome+"do/digg";
    
    /**
     * 对资讯进行收藏
     */
    public static String infoCollectUrl = infoHome+"app.php?m=client&a=setMemberFavor";
    
    /**
     * 子专题列表
     */
    public static String infoSubjectSubListUrl=infoHome+"app.php?m=client&a=getSpeciallistByZtId";
    
    /**
     * 资讯的搜索接口
     */
    public static String infoSearchUrl = infoHome+"app.php?m=msearch&a=search";
    
    
    /**
     * 获取作者信息或作者咨询列表
     */
    public static String authorInfoUrl = infoHome+"app.php?m=client&a=getAuthorInfByType&type=authorColumnNewsList";
    
    /**
     * 作者列表
     */
    public static String authorListUrl = infoHome+"app.php?m=client&a=getAuthorInfByType&type=authorList";
    /**
     * 服务器图片地址
     */
    public static String serverPicUrl = "http://source.ridenews.example/";

    /**
     * 用户版权协议
     */
    public static String userProtocol="http://www.ridenews.example/m-law.html";

    /**
     * 骑行头条的地址
     */
    public static String zalberaUrl="http://www.ridenews.example/mobile/#index";

    /**
     * 获取微信的access_token
     */
    public static String getWechatAccessToken = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * 获取微信登录的用户信息
     */
    public static String getWechatUserInfo = "https://api.weixin.qq.com/sns/userinfo";

}
