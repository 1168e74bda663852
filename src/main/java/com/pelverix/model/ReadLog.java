/*
 * Buffers reading-time items in a pending JSON file and uploads them, keeping failed batches in a
 * second file for later retries. saveReadLog drops items whose readTime is below 60 and queues a
 * task that appends the item to the pending file and can then send at once. sendReadLog queues a
 * send on its own. A send uploads the whole pending list under a new UUID; on failure the batch
 * and its UUID go to the fail file. The pending file is then emptied and every stored failed batch
 * is retried. A retried batch is removed once it uploads, if it is empty, or when it is at least
 * seven days old.
 */
package com.pelverix.model;

import api.BookService;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读日志记录（上传阅读时长）
 */
public class ReadLog implements Serializable{

    private static final String TAG="ReadLog";

    private static final long serialVersionUID = 1L;

    /**
     * Save and send tasks run one at a time, so none reads the pending file while another
     * rewrites it; further ones wait in the queue.
     */
    static ExecutorService executor= Executors.newSingleThreadExecutor();

    public ReadLog() {
        super();
    }

    /**
     * Overwrites the pending file with the whole list as JSON; a null list writes nothing, and
     * write errors are only printed.
     */
    private static void saveReadTimeItemByFilePath(List<ReadTimeItem> lst){
        if(lst!= null){
            String rl_send_no_path= PathUtil.getDataDir()+"rl.rlg_send_no";
            try {
                FileUtil.saveTextToFilePath(rl_send_no_path,GsonUtil.getGson().toJson(lst));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing, empty or unparsable file yields an empty list, so callers can always add to the
     * result.
     */
    private static List<ReadTimeItem> getReadTimeItemByFilePath(){
        String rl_send_no_path= PathUtil.getDataDir()+"rl.rlg_send_no";
        List<ReadTimeItem> lst=null;
        try {
            String _json= FileUtil.getTextByFilePath(rl_send_no_path);
            if(StringUtil.isNotEmpty(_json)){
                lst=GsonUtil.getGson().fromJson(_json,new TypeToken<List<ReadTimeItem>>(){}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(lst==null){
            lst=new ArrayList<ReadTimeItem>();
        }
        return lst;
    }

    /**
     * Same fallback as for the pending file: any read or parse failure yields an empty, modifiable
     * list.
     */
    private static List<ReadTimeFailModel> getReadTimeFailModelListByFilePath(String rl_s_fail_path){
        List<ReadTimeFailModel> lst=null;
        try {
            String _json= FileUtil.getTextByFilePath(rl_s_fail_path);
            if(StringUtil.isNotEmpty(_json)){
                lst=GsonUtil.getGson().fromJson(_json,new TypeToken<List<ReadTimeFailModel>>(){}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(lst==null){
            lst=new ArrayList<ReadTimeFailModel>();
        }
        return lst;
    }

    /**
     * 保存阅读时间 供上传用
     */
    public static void saveReadLog(ReadTimeItem rti){
        // Sends right after saving only when setting sendReadLogAtOnce equals 1.
        saveReadLog(rti,UserUtil.getUmengAllConfig().getSendReadLogAtOnce()==1);
    }

    /**
     *
     * @param needSend 是否将本次记录的阅读日志发送到服务器
     */
    public static void saveReadLog(ReadTimeItem rti,boolean needSend){
        // Null items and items with a readTime below 60 are dropped; the rest are handled on the
        // executor and the caller returns at once.
        if(rti!=null&&rti.getReadTime()>=60){
            executor.execute(new SaveReadLogThread(rti,needSend));
        }
    }

    /**
     * 发送阅读时间
     */
    public static void sendReadLog(){
        // Manual sends never post the notification event.
        executor.execute(new SendLogThread(false));
    }

    public static class SaveReadLogThread implements Runnable{

        ReadTimeItem rti;

        boolean needSend=false;

        public SaveReadLogThread(ReadTimeItem rti,boolean needSend){
            this.rti=rti;
            this.needSend=needSend;
        }

        @Override
        public void run() {
            List<ReadTimeItem> lst=getReadTimeItemByFilePath();
            lst.add(rti);
            try {
                saveReadTimeItemByFilePath(lst);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(needSend){
                // The event is wanted only when sending logs is not disabled and tmpTotalTime is
                // at least 1800.
                boolean needToastDialog=!UserUtil.isSendLogDisabled()&&rti.getTmpTotalTime()>=1800;
                // Calls run() directly, so the upload happens inside this same queued task,
                // straight after the save, with no other task in between.
                new SendLogThread(needToastDialog).run();
            }
        }
    }

    public static class SendLogThread implements Runnable{

        private final boolean needToastDialog;

        public SendLogThread(boolean needToastDialog){
            this.needToastDialog=needToastDialog;
        }

        @Override
        public void run() {
            try {
                boolean networkAvailable= NetworkUtil.isAvailable(SupperApplication.getInstance());
                LogUtil.e(TAG,"networkAvailable="+networkAvailable);
                // Without a network nothing is read or changed, so the pending items wait for a
                // later send.
                if (networkAvailable) {
                    List<ReadTimeItem> lst=getReadTimeItemByFilePath();
                    // An empty pending file still triggers a retry of the stored failed batches.
                    if(lst.size()==0){
                        LogUtil.e(TAG,"lst.size()=0");
                        sendFailList(null);
                        return;
                    }
                    BookService bookService=new BookService();
                    // A new UUID per batch; a failed batch is stored with this UUID so its retry
                    // reuses the same id.
                    String currUUID= UUID.randomUUID().toString();
                    boolean uploadSuc = false;
                    try {
                        uploadSuc = bookService.uploadReadLog(currUUID,lst);
                    } catch (Exception e) {
                        LogUtil.e(TAG,"uploadReadLog-1 Exception:",e);
                        uploadSuc = false;
                    }
                    LogUtil.e(TAG,"uploadSuc="+uploadSuc+",lst.size()="+lst.size());
                    // The pending file is cleared once its items are uploaded or moved to the fail
                    // list, so they are not sent twice.
                    if (!uploadSuc) {
                        //上传失败,加入失败列表等待下次上传;
                        addToFailList(currUUID,lst);
                        saveReadTimeItemByFilePath(new ArrayList<ReadTimeItem>());
                    } else {
                        try {
                            lst.clear();
                            saveReadTimeItemByFilePath(lst);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //上传失败的;
                    sendFailList(bookService);
                    // The event depends only on the pending batch's upload; the outcome of the
                    // failed-batch retries is ignored.
                    if(uploadSuc&&needToastDialog){
                        BaseEvent baseEvent = new BaseEvent(BaseActivity.findLocation(MainActivity.class),
                                SettingService.EVENT_172);
                        BaseApplication.getDefaultMessageSender().sendEvent(baseEvent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one entry holding the UUID, the items, the current time and, when a user is logged
     * in, that user's id.
     */
    private static void addToFailList(String uuid,List<ReadTimeItem> lst){
        String rl_s_fail_path= PathUtil.getDataDir()+"rl.rlg_s_fail";
        List<ReadTimeFailModel> failModelList=getReadTimeFailModelListByFilePath(rl_s_fail_path);
        ReadTimeFailModel rtfm=new ReadTimeFailModel();
        rtfm.setUuid(uuid);
        rtfm.setLst(lst);
        rtfm.setSendDateTime(System.currentTimeMillis());
        User u= UserUtil.getUser();
        if(u!=null)
            rtfm.setUserId(u.getUserID());
        failModelList.add(rtfm);
        try {
            FileUtil.saveTextToFilePath(rl_s_fail_path,GsonUtil.getGson().toJson(failModelList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendFailList(BookService bookService){
        // With no service passed in, as in the empty-pending case, a new one is created.
        if(bookService==null){
            bookService=new BookService();
        }
        String rl_s_fail_path= PathUtil.getDataDir()+"rl.rlg_s_fail";
        List<ReadTimeFailModel> failModelList=getReadTimeFailModelListByFilePath(rl_s_fail_path);
        LogUtil.e(TAG, "failModelList.size(old)=" + failModelList.size());
        if(failModelList.size()>0){
            List<ReadTimeFailModel> rtfmRemoveList=new ArrayList<ReadTimeFailModel>();
            for(ReadTimeFailModel rtfm:failModelList){
                // Entries with no items are dropped without an upload attempt.
                if(rtfm.getLst()==null||rtfm.getLst().size()==0) {
                    rtfmRemoveList.add(rtfm);
                    continue;
                }
                boolean uploadSuc = false;
                try {
                    uploadSuc = bookService.uploadReadLog(rtfm.getUuid(), rtfm.getLst());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,"uploadReadLog-2 Exception:",e);
                    uploadSuc = false;
                }
                if(uploadSuc){
                    rtfmRemoveList.add(rtfm);
                }else{
                    // One day is 86,400,000 ms, so a failed batch is dropped after 604,800,000 ms.
                    // Taking the absolute value means a clock set back by seven days also expires
                    // it.
                    long dayMill=24*60*60*1000;
                    long deltaDate=Math.abs(System.currentTimeMillis()-rtfm.getSendDateTime());
                    if(deltaDate>= (7*dayMill)){
                        rtfmRemoveList.add(rtfm);
                    }
                }
            }
            // Removal happens after the loop, because removing while iterating with for-each would
            // throw ConcurrentModificationException.
            if(rtfmRemoveList.size()>0){
                for(ReadTimeFailModel rtfmRemove:rtfmRemoveList){
                    failModelList.remove(rtfmRemove);
                }
            }
        }
        LogUtil.e(TAG, "failModelList.size(new)=" + failModelList.size());
        try {
            // The fail file is rewritten on every call, even when nothing changed.
            FileUtil.saveTextToFilePath(rl_s_fail_path,GsonUtil.getGson().toJson(failModelList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
