/*
 * Sends a message landing model to the screen or action that its land type names. dispatch first
 * logs an advert-click analytics event, then hands each type to one private opener. The openers
 * read the model's two string parameters and start an activity, show a dialog or run a task. Most
 * openers first check that the number of non-empty parameters equals the model's declared count,
 * and stop with a toast when it does not. reportPush adds a per-target analytics event only for
 * models that came from a notification. dispatch returns a code for the kind of landing it chose.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.DiscussDetailActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.RecommendBookListActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.UserExchangeCenterActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.BookTag;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.Rank;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.Special;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.ContextTask;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandUtil implements Serializable{


    private static final long serialVersionUID = 1L;

    /**
     * Used by getTitleOrDefault whenever param2 is empty.
     */
    static final String DEFAULT_TITLE="书籍列表";


    /**
     *
     * @param context
     * @param model
     * @return
     *   -1=no model or no land type
     *   0=type 18, nothing opened
     *   1=directly go to some intent
     *   2=url or alert opened
     *   3=unknown type
     *
     */
    public static int dispatch(Context context, MsgLandModel model){
        // Stays -1 only for a null model or land type -1, and both return before any analytics
        // event is logged.
        int r=-1;
        if(model==null||model.getLandType()==-1) return r;
        int type=model.getLandType();
        Map<String, String> map = new HashMap<>();
        // Only type 6 uses a parameter as the analytics title: param1, or param2 when param1 is
        // empty. Every other type, or a type 6 with both params empty, logs the type number, so
        // type 7 logs "7".
        String tmpValue="";
        if(type==6){
            if(StringUtil.isEmpty(model.getParam1())){
                tmpValue=model.getParam2();
            }else{
                tmpValue=model.getParam1();
            }
        }
        map.put("title",StringUtil.isEmpty(tmpValue)?String.valueOf(type):tmpValue);
        MobclickAgent.onEventValue(SupperApplication.getInstance(),"ADVERT_CLICK_COUNT_CALC",map,1);
        // These six types go to openBookList, which chooses the list by type.
        if(type==5||type==9||type==12||type==13||type==14||type==15) {
            openBookList(context,model);
            r=1;
        } else  {
            // The returned code reflects the branch taken, not whether a screen opened: an opener
            // that stops on a parameter mismatch still leaves 1 or 2.
            switch (type) {
                // Type 18 is recognised but opens nothing, and it is the only type that returns 0.
                case 18:
                    r=0;
                    break;
                case 0:
                    openUrl(context, model);
                    r=2;
                    break;
                case 1:
                    openWebPage(context, model);
                    r=1;
                    break;
                // Type 26 returns 1 without opening anything.
                case 26:
                    r=1;
                    break;
                case 8:
                    openSpecialBook(context, model, false);
                    r=1;
                    break;
                case 6:
                    openRecommendList(context, model);
                    r=1;
                    break;
                case 7:
                    openBookDetail(context, model);
                    r=1;
                    break;
                case 20:
                    openSpecialBook(context, model, true);
                    r=1;
                    break;
                case 10:
                    openHot(context, model);
                    r=1;
                    break;
                case 11:
                    openAlert(context, model);
                    r=2;
                    break;
                case 16:
                    openCategory(context, model);
                    r=1;
                    break;
                case 2:
                    openAlipay(context, model);
                    r=1;
                    break;
                case 17:
                    openVip(context, model);
                    r=1;
                    break;
                case 3:
                    openBookClub(context,model);
                    r=1;
                    break;
                case 19://礼券
                    openVouchers(context, model);
                    r=1;
                    break;
                case 21:
                    openUpdatedBooks(context, model);
                    r=1;
                    break;
                case 22: //评论
                    openDiscuss(context, model);
                    r=1;
                    break;
                case 23: //意见反馈
                    openFeedback(context, model);
                    r=1;
                    break;
                case 27: //兑换中心
                    openExchangeCenter(context);
                    r=1;
                    break;
                case 24: //专题列表
                    // Types 24 and 25 start their screens directly, with no parameter check.
                    context.startActivity(SpecialBookListActivity.getLaunchIntent(context));
                    r=1;
                    break;
                case 25: //书评书荐
                    context.startActivity(BookCommentBoutiqueActivity.getLaunchIntent(context));
                    r=1;
                    break;
                case 4:
                    openMainActivity(context);
                    r=1;
                    break;
                case 100: //书籍json
                    openBookJson(context,model);
                    r=1;
                    break;
                case 28: //推荐书架
                    // Type 28 forwards param1 without a parameter check, so an empty param1 is
                    // passed on as it is.
                    context.startActivity(BookShelfRecommendActivity.getLaunchIntent(context,model.getParam1()));
                    r=1;
                    break;
                default:
                    // Unknown types show a toast with the model's string form and return 3.
                    ToastUtil.show(context, "unknown Type for " + model);
                    r=3;
                    break;
            }
        }
        return r;
    }


    private static void reportPush(Context context,MsgLandModel model,String event,String targetId){
        // For a notification model, the event name is also the single key of the parameter map and
        // the target id is its value, for example {"Push_OpenBook": bookId}.
        boolean isPush=model.getFrom()==MsgLandModel.FROM_NOTIFICATION;
        if(isPush){
            HashMap<String,String> param=new HashMap<>();
            param.put(event,targetId);
            AnalyticsUtil.onEvent(context,event,param);
        }
    }


    //type:0
    private static void openUrl(final Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String url = model.getParam1();
        reportPush(context,model,"Push_OpenURL",url);
        // URLs that do not end in ".apk" open in the web activity titled "下载". The check is case
        // sensitive, so a ".APK" link also goes to the web activity.
        if(!url.endsWith(".apk")){
            context.startActivity(BarHasSharedWebActivity.getLaunchIntent(context, "下载", url, false));
        }else{
            final String fileName = StringUtil.getFileName(url);
            // The download prompt needs an Activity context; with any other context an .apk link
            // does nothing.
            if(context instanceof Activity){
                SupperActivity.showDialog(context, "提示", "是否要下载" + fileName, null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onCancel(Bundle data) {

                    }

                    @Override
                    public void onOK(Bundle data) {
                        // The download starts only when the user confirms, and cancelling does
                        // nothing.
                        MainActivity.startDownload(url, fileName);
                    }
                });
            }

        }
        return;
    }

    //type:1
    private static void openWebPage(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String url = model.getParam1();
        // Unlike openUrl's fixed title, param2 becomes the page title here.
        final String title = model.getParam2();
        reportPush(context,model,"Push_OpenURL",url);
        context.startActivity(BarHasSharedWebActivity.getLaunchIntent(context, title, url, false));
    }

    private static void openAlipay(Context context, MsgLandModel model) {
        context.startActivity(R1Activity.createIntent(context, PAY_TYPE.alipay));
    }

    private static void openBookClub(Context context, MsgLandModel model) {
        context.startActivity(BookClubSpecialActivity.getLaunchIntent(context, "书荒互助区"));
    }

    private static void openMainActivity(Context context) {
        context.startActivity(MainActivity.getLaunchIntent(context));
    }

    private static void openRecommendList(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String title = model.getParam1();
        final String array = model.getParam2();
        // param2 must be a JSON array of strings, such as ["12","34"]; Gson throws on malformed
        // JSON, and the exception leaves dispatch.
        List<String> bookIdArray = GsonUtil.getGson().fromJson(array,new TypeToken<List<String>>() {}.getType());
        // A null or empty array, such as "[]", opens nothing.
        if(bookIdArray==null||bookIdArray.size()==0) return;
        StringBuilder sb = new StringBuilder();
        // Joins the ids with ":::", so ["12","34"] becomes "12:::34"; a single id gets no
        // separator.
        for (int idx = 0; idx < bookIdArray.size(); idx++) {
            sb.append(bookIdArray.get(idx));
            if (idx != bookIdArray.size() - 1) {
                sb.append(":::");
            }
        }
        context.startActivity(RecommendBookListActivity.getLaunchIntent(context, sb.toString(), title));
    }

    //type:7
    private static void openBookDetail(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String bookId = model.getParam1();
        reportPush(context,model,"Push_OpenBook",bookId);
        // The last argument tags the source as "LandUtil_" plus both params; for example, params
        // "123" and "x" give "LandUtil_123_x".
        context.startActivity(BookDetailsActivity.createIntent(context, bookId, "书籍详情", LandUtil.class.getSimpleName()+"_"+model.getParam1()+"_"+model.getParam2()));
    }

    //type:20
    //type:8
    private static void openSpecialBook(Context context,MsgLandModel model,boolean specialIsReward){
        if(isParamCountInvalid(model)) return;
        final String serId = model.getParam1();
        final String serName = model.getParam2();
        // Builds a Special for the details screen with only the series id and name and no image.
        // specialIsReward picks type 20's reward event and screen mode over type 8's series ones.
        Special sp = new Special();
        sp.setImageUrl(null);
        sp.setSeriesID(serId);
        sp.setSeriesName(serName);

        if(specialIsReward){
            reportPush(context,model,"Push_OpenReward",serId);
        }else{
            reportPush(context,model,"Push_OpenSeries",serId);
        }


        context.startActivity(SpecialBookDetailsActivity.getLaunchIntent(context, sp,specialIsReward));
    }

    //type:10

    static private void openHot(Context context,MsgLandModel model){
        // param1 is parsed as an int, so a non-numeric value throws. Zero or below opens nothing,
        // and so does a positive value that is not one of the keys 1, 2, 3 or 22, since the title
        // is looked up in this map.
        if(isParamCountInvalid(model)) return;
        final int gender = Integer.parseInt(model.getParam1());
        if(gender>0){
            // Rebuilt on every call; the matched entry also supplies the screen title, so gender 2
            // opens with "女频".
            SparseArray<BookHobby> hobbies=new SparseArray<>();
            BookHobby b2=new BookHobby(2,"女频");
            BookHobby b1=new BookHobby(1,"男频");
            BookHobby b22=new BookHobby(22,"出版");
            BookHobby b3=new BookHobby(3,"免费");
            hobbies.put(b2.getID(),b2);
            hobbies.put(b1.getID(),b1);
            hobbies.put(b22.getID(),b22);
            hobbies.put(b3.getID(),b3);
            if(hobbies.get(gender)!=null){
                context.startActivity(HotActivity.getLaunchIntent(context, gender,hobbies.get(gender).getName()));
            }
        }
    }

    //type:11
    private static void openAlert(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String title = model.getParam1();
        final String msg = model.getParam2();
        // As with the .apk prompt, the alert needs an Activity, and other contexts show nothing.
        if(context instanceof Activity){
            SupperActivity.showAlertDialog((Activity)context, title, msg, "确定", null, null);
        }
    }

    //type:16
    private static void openCategory(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String categoryId = model.getParam1();
        // Falls back to DEFAULT_TITLE when param2 is empty, which passes the count check only when
        // the declared count is below 2.
        final String categoryName = getTitleOrDefault(model);
        SmallCategory sm =new SmallCategory();
        sm.setId(categoryId);
        sm.setName(categoryName);
        context.startActivity(ClassifyDetailsActivity.createIntent(context, sm));
    }

    private static void openVip(Context context,MsgLandModel model){
        context.startActivity(VIPZoneActivity.createIntent(context));
    }

    private static void openVouchers(Context context,MsgLandModel model){
        context.startActivity(MyVouchersActivity.getLaunchIntent(context));
    }

    private static void openUpdatedBooks(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        // The parameters are only count-checked and never read; the push report uses a fixed
        // target.
        reportPush(context,model,"Push_OpenUpdateBook","章节更新");
        BookShelfFragment.markNeedRefresh();
        context.startActivity(MainActivity.getLaunchIntent(context));
    }

    private static void openDiscuss(Context context,MsgLandModel model){
        /*p1：类型 0-书籍评论 1-章节评论 2-书荒互助区
          p2：id*/
        if(isParamCountInvalid(model)) return;
        // param1 must be "0", "1" or "2"; no intent is built, and nothing opens, for any other value.
        final String reviewType = model.getParam1();
        final String reviewId = model.getParam2();
        String reportTitle="";
        Intent intent=null;
        if(reviewType.equals("0")){
            reportTitle="书籍评论";
            intent= DiscussDetailActivity.getBookReviewIntent(context,reviewId,"书籍评论", Location.any.getUri());
        }else if(reviewType.equals("1")){
            reportTitle="章节评论";
            intent= DiscussDetailActivity.getChapterReviewIntent(context,reviewId,"章节评论",Location.any.getUri());
        }else if(reviewType.equals("2")){
            reportTitle="书荒互助";
            intent=DiscussDetailActivity.createIntent(context,reviewId,Location.any.getUri());
        }
        // Reported even when param1 matched none of the three values, with an empty target.
        reportPush(context,model,"Push_OpenReply",reportTitle);
        if(intent!=null){
            context.startActivity(intent);
        }
    }

    private static void openBookJson(Context context,MsgLandModel model){
        if(isParamCountInvalid(model)) return;
        final String bookJson = model.getParam1();
        // An empty param1 opens nothing; otherwise it must be a JSON Book object, and malformed
        // JSON throws out of dispatch.
        if(!StringUtil.isEmpty(bookJson)){
            Book b= GsonUtil.getGson().fromJson(bookJson,Book.class);
            BookDetailsActivity.open(b,context);
        }
    }

    private static void openFeedback(Context context,MsgLandModel model){
        context.startActivity(WebViewActivity.getPageIntent(context, "意见反馈", HostSdkScope.getFeedBackUrl(), false));
    }


    private static void openExchangeCenter(final Context context){
        // The exchange screen starts in the task's onSuccess override rather than directly, so it
        // opens only if that callback runs.
        new ContextTask(context){
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                getContext().startActivity(UserExchangeCenterActivity.getLaunchIntent(getContext()));
            }
        }.execute();
    }


    /*类型	参数个数	p1	p2
        5	0		新书上架
        9	2	id=aa	“某某图书列表”
        12	1	id=aa
        10  1   gender  女频 男频
        13	2	apid	“某某图书列表”
        14	2	通用标签	“完本”
        15	1	通用搜索	“布衣生活无弹窗”*/
    private static void openBookList(Context context,MsgLandModel model){
        int type= model.getLandType();
        Intent intent=null;
        Rank r;
        // Type 5 needs no parameters and skips the count check; it opens a fixed rank with id
        // "new".
        if(type==5){
            r=new Rank();
            r.setID("new");
            r.setIsServices("1");
            r.setRankName("最新上架");
            intent=BookListActivity.getRankIntent(context, r);
        }else if(type==12){
            // Every other type checks first and returns without opening anything on a mismatch.
            if(isParamCountInvalid(model)) return;
            intent=BookListActivity.getIdListIntent(context, model.getParam1());
        }else if(type==9){
            if(isParamCountInvalid(model)) return;
            // Types 9, 13 and 14 take an id in param1 and a title in param2, falling back to
            // DEFAULT_TITLE; types 12 and 15 use only param1.
            intent=BookListActivity.getTitledListIntent(context, model.getParam1(), getTitleOrDefault(model));
        }else if(type==13){
            if(isParamCountInvalid(model)) return;
            intent=BookListActivity.getApIdListIntent(context, model.getParam1(),getTitleOrDefault(model));
        }else if(type==14){
            if(isParamCountInvalid(model)) return;
            BookTag t=new BookTag();
            t.setTagID(model.getParam1());
            t.setTagName(getTitleOrDefault(model));
            intent=BookListActivity.getTagIntent(context, t);
        }else if(type==15){
            if(isParamCountInvalid(model)) return;
            intent=BookListActivity.createIntent(context, model.getParam1());
        }
        // intent stays null only for a type outside these six, and dispatch never sends such a
        // type here.
        if(intent!=null){
            context.startActivity(intent);
        }
    }


    /**
     * 获取标题/一个默认的标题
     */
    private static String getTitleOrDefault(MsgLandModel model){
        return StringUtil.isEmpty(model.getParam2())?DEFAULT_TITLE:model.getParam2();
    }


    /**
     * 是否参数个数错误
     */
    private static boolean isParamCountInvalid(MsgLandModel model) {
        // Counts non-empty params, not their positions. For example, param1 "" and param2 "x" give
        // pc 1, so a declared count of 1 passes with only param2 set.
        int pc=0;
        pc+=StringUtil.isNotEmpty(model.getParam1())?1:0;
        pc+=StringUtil.isNotEmpty(model.getParam2())?1:0;
        // The counts must match exactly, so extra data fails too: two non-empty params against a
        // declared count of 1 is rejected.
        boolean isInvalid=pc!=model.getParamCount();
        if(isInvalid){
            // The toast uses the application instance, so it is shown whatever context the caller
            // passed.
            ToastUtil.show(SupperApplication.getInstance(),"参数个数不对应,type="+model.getLandType()+",pc="+pc+",paramCount="+model.getParamCount());
        }
        return isInvalid;
    }
}
