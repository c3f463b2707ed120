/*
 * Runs the publishing flow for an edited video composition and shows its progress on a fragment
 * screen. startPosting resumes from the stage recorded in step: first it downloads any pending
 * clips and exports the composition to a temp file. Then it uploads the cover image by multipart
 * POST, uploads the video through the upload task manager, and submits the video info by form
 * POST. Last, it publishes a feed through a protocol request, and a successful reply ends the flow
 * at step 100. Stages run on IO threads or through the main-looper handler, and each stage calls
 * or posts the next; the state they share lives in volatile fields. A 20 ms progress poll and a
 * riddle ticker share that handler, and the cancelled flag makes each stage return early.
 */
package com.tencent.moka.editor.preview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.R;
import com.tencent.moka.action.VideoCacheManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.model.LoginUser;
import com.tencent.moka.data.DownloadingMediaTrackClip;
import com.tencent.moka.fragment.CommonFragment;
import com.tencent.moka.mediaplayer.composition.MediaCompositionMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.MediaCompositionOnlineMultiTrackClip;
import com.tencent.moka.mediaplayer.composition.api.DisplayControl;
import com.tencent.moka.mediaplayer.composition.api.DownloadTaskInfo;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.composition.compositor.EffectCompositor;
import com.tencent.moka.mediaplayer.composition.compositor.VideoComposition;
import com.tencent.moka.mediaplayer.composition.download.MediaDownloadInfo;
import com.tencent.moka.mediaplayer.composition.exporter.MediaCompositionBaseExporter;
import com.tencent.moka.mediaplayer.composition.exporter.MediaCompositionDataExporter;
import com.tencent.moka.player.watermark.LogoInstructionFactory;
import com.tencent.moka.protocol.jce.LHFeedDetail;
import com.tencent.moka.protocol.jce.LHMediaInfo;
import com.tencent.moka.protocol.jce.LHMedias;
import com.tencent.moka.protocol.jce.LHPubMsgRequest;
import com.tencent.moka.protocol.jce.LHPubMsgResponse;
import com.tencent.moka.protocol.jce.LHTagInfo;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.logger.Logger;
import com.tencent.qqlive.network.HttpRequestManager;
import com.tencent.qqlive.route.ProtocolListener;
import com.tencent.qqlive.route.ProtocolManager;
import com.tencent.qqlive.uploadsdk.UploadNative;
import com.tencent.qqlive.uploadsdk.UploadTask;
import com.tencent.qqlive.uploadsdk.output.TVLiveUploadSdk_EventListener;
import com.tencent.qqlive.uploadsdk.output.UploadTaskManager;
import com.tencent.qqlive.uploadsdk.output.UploadTaskWrapper;
import com.tencent.qqlive.utils.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布视频：导出、上传封面和视频、提交视频信息并发布
 */
@SuppressLint("ValidFragment")
public class PostFragment extends CommonFragment implements View.OnClickListener,
        DownloadingMediaTrackClip.ClipFactory, DisplayControl,
        ProtocolListener, TVLiveUploadSdk_EventListener {

    private static final String TAG = "PostFragment";

    /**
     * The 'what' code of the self-rescheduling message that redraws the progress bar; it is the
     * only code the handler's callback accepts.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x3f2;
    /**
     * Question and answer pairs shown while publishing: index 0 of each row is the question and
     * index 1 is the answer, read by QuestionTicker's phases 2 and 3.
     */
    private static final String[][] riddles = new String[][]{
            {"人在不饥渴时也需要的是什么水？", "薪水"},
            {"用哪三个字可以回答一切疑问题?", "不知道"},
            {"全是男人的地方——猜一世界地名", "汉城"},
            {"放烟火时为什么不会射到星星？", "因为星星会闪"},
            {"什么办法可以使冰很快变成水？", "去掉冰字的二点"},
            {"什么东西愈生气，它便愈大?", "脾气"},
            {"北京到南京（打一城市名）", "太原"},
            {"厕所里发大水（打一成语）", "奋勇向前"},
            {"什么人靠别人的脑袋生活？", "理发师"},
            {"离婚的最关键因素是什么？", "结婚"},
            {"世界上什么样的海最大？", "苦海，苦海无涯"},
            {"把火熄灭最快的方法是？", "火字上加一横"},
            {"风平浪静的城市在哪里？", "宁波"},
            {"什么线看得见,抓不着?", "光线"},
            {"杀大象（打一古代职务）", "宰相"},
            {"姐姐晕倒了（打一词语）", "结婚"},
            {"什么情况一山可容二虎？", "一公一母"},
            {"一又七分之一是什么字？", "片"},
            {"请问你，甚么狗不会叫？", "热狗"},
            {"什么雨猛到可以淋死人？", "枪林弹雨"},
            {"下雨天为什么要撑伞？", "如果你喜欢"},
            {"什么时候一加五等于十", "算盘运算"},
            {"一无所有（打一数字）", "6"},
            {"出拳（打一六字成语）", "伸手不见五指"},
            {"右手永远抓不到什么？", "右手"},
            {"日月潭的中间是什么？", "是月字"},
            {"谁最喜欢添油加醋？？", "厨师"},
            {"烤肉的时侯最怕什么？", "肉跟你装熟"},
            {"哪一颗牙最后长出来？", "假牙"},
            {"世界上哪的海不产鱼？", "辞海"},
            {"什么人最喜欢拍照？", "观光客"},
            {"又小又大的是什么？", "尖"},
            {"拿什么东西不用手？", "拿主意"},
            {"什么人是不用电的?", "缅甸人"},
            {"睡美人最怕什么?", "失眠"},
            {"什么叫含笑九泉？", "高兴死了"},
            {"尖（打一成语）", "自相矛盾"},
            {"回（打一成语）", "表里如一"},
            {"爻（打一成语）", "一错再错"},
            {"什么样的书最香", "菜谱"},
            {"什么门不能关？", "球门"},
            {"人类第一个3D环绕音乐是什么？", "丢手绢"},
            {"地球外面那一层是什么？", "香飘飘奶茶"},
            {"在武侠世界里开一家客栈要注意什么?\u00a0", "墙上贴上字：要打出去打"},
            {"为什么求婚是单膝跪地？", "因为双膝跪地那是上坟"},
            {"世上不会游泳的动物是？", "媳妇和妈"},
            {"被车撞飞10米远，爬起来后说什么最帅？\u00a0", "下一辆"},
            {"什么反映一个班级的经济实力", "看垃圾桶"},
            {"皮卡丘，如何能站起来", "皮卡兵"},
            {"四大发明用英语怎么说？", "star farming"}};

    /**
     * A small state machine posted on the shared handler. Each run shows the text for the current
     * phase, moves to the next phase and reposts itself with a delay. Phases 2 to 4 then loop
     * forever until showPublished, restart or stop replaces the phase.
     */
    private class QuestionTicker implements Runnable {
        ArrayList<String[]> allQuestions;
        ArrayList<String[]> remainingQuestions;
        String[] currentQuestion;
        int phase = 0;
        Random random = new Random();

        /**
         * Keeps two lists so that remainingQuestions can be used up by removal while allQuestions
         * stays whole for refilling.
         */
        QuestionTicker(String[][] riddles) {
            allQuestions = new ArrayList<>(Arrays.asList(riddles));
            remainingQuestions = new ArrayList<>(allQuestions);
        }

        @Override
        public void run() {
            // Reads the fragment's cancelled flag, so a cancel stops the ticker at its next tick
            // without rescheduling it.
            if (!cancelled) {
                switch (phase) {
                    case 0:
                        // Phase 0 runs once per restart and shows the publishing heading, then
                        // moves to the intro line after one second.
                        actionText.setText(R.string.publishing);
                        wordText.setText(R.string.hold_your_phone);
                        phase = 1;
                        handler.postDelayed(this, 1000L);
                        break;

                    case 1:
                        wordText.setText(R.string.come_a_question);
                        pickQuestion();
                        phase = 2;
                        handler.postDelayed(this, 1000L);
                        break;

                    case 2:
                        // The question stays up for two seconds, twice as long as every other
                        // phase, before its answer replaces it.
                        wordText.setText(currentQuestion[0]);
                        phase = 3;
                        handler.postDelayed(this, 2000L);
                        break;

                    case 3:
                        wordText.setText(getString(R.string.answer) + "：" + currentQuestion[1]);
                        phase = 4;
                        handler.postDelayed(this, 1000L);
                        break;

                    case 4:
                        // Phase 4 picks the next question and jumps back to phase 2, so questions
                        // and answers cycle until the post is published or stopped.
                        wordText.setText(R.string.next_question);
                        pickQuestion();
                        phase = 2;
                        handler.postDelayed(this, 1000L);
                        break;

                    // Phase 5 is terminal: it posts nothing further, so the published text stays
                    // on screen.
                    case 5:
                        actionText.setText(R.string.published);
                        wordText.setText(R.string.drop_your_phone);
                        break;
                }
            }
        }

        private void pickQuestion() {
            // Draws questions without repeats: the pool is refilled from the full list only once
            // every question has been shown. For example, the 51st pick starts a fresh round of
            // 50.
            if (remainingQuestions.size() == 0) {
                remainingQuestions.addAll(allQuestions);
            }
            int index = random.nextInt(remainingQuestions.size());
            currentQuestion = remainingQuestions.remove(index);
        }

        public void showPublished() {
            // removeCallbacks drops any pending phase tick first, so an old delayed post cannot
            // overwrite the published text.
            handler.removeCallbacks(this);
            phase = 5;
            handler.post(this);
        }

        public void restart() {
            handler.removeCallbacks(this);
            phase = 0;
            handler.post(this);
        }

        public void stop() {
            // Phase 10 matches no case, so even a tick that is already running does nothing;
            // removeCallbacks clears the queued ones.
            phase = 10;
            handler.removeCallbacks(this);
        }
    }

    /**
     * 发布监听器
     */
    public interface PostListener {

        /**
         * Gets the stage number returned by cancelPost (the step value at the moment of cancel),
         * not a percentage.
         */
        void onCancelled(int progress);

        /**
         * progress is the step at which the failure happened. errCode is either a local code (-1
         * cover upload or clip download failure, -3 info submit failure, -999 clip download
         * failure, 1024 no temp export file) or a code passed through from the exporter, the
         * upload task or the server.
         */
        void onError(int progress, int errCode);

        /**
         * Called on the protocol callback thread after the server reports errCode 0, with the feed
         * built from the request.
         */
        void onPublished(LHFeedDetail feed);
    }

    /**
     * Bound to the main looper, so posted stage steps, error reports and progress redraws touch
     * views on the UI thread. The ticker's Runnable is posted on the same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            boolean result = true;

            switch (message.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;

                default:
                    result = false;
                    break;
            }

            return result;
        }
    });

    /**
     * These fields are volatile because IO-thread tasks, the exporter and the upload callbacks
     * write them while the main thread reads them for progress and stage checks.
     */
    private volatile boolean cancelled;
    private volatile boolean preparingClips;
    /**
     * Stage codes: 0 not started, 1 download/export, 2 cover upload, 3 video upload, 4 info
     * submit, 5 feed publish, 100 published. Each stage method refuses to run once step is past
     * its own number.
     */
    private volatile int step;
    /**
     * The clip download share from 0 to 100. It is set to 100 when no download is needed, and it
     * supplies at most 10 points of the overall bar.
     */
    private volatile float progress;
    private volatile UploadTaskWrapper uploadTask;
    /**
     * The id of the pending publish request; 0 means none is pending, which both publishFeed and
     * onResult rely on.
     */
    private volatile int requestId;

    private ProgressBar progressBar;
    private TextView percentText;
    private TextView actionText;
    private TextView wordText;
    private TextView emojiText;
    private View cancelButton;

    private VideoComposition videoComposition;
    private IMediaComposition composition;
    private UploadTaskManager uploadManager;
    /**
     * Audio clips that may still need downloading before export. The list is cleared once all are
     * ready, so later exports skip the download pass.
     */
    private ArrayList<DownloadingMediaTrackClip> downloadingClips = new ArrayList<>();
    private QuestionTicker ticker;

    private PostListener listener;
    private File imageFile;
    /**
     * Set only when an export completes, from tempExportFile. Its presence is what lets
     * startPosting skip re-exporting.
     */
    private File exportedFile;
    private File tempExportFile;
    private MediaCompositionBaseExporter exporter;

    private String vid;
    private String title;
    private String imageUrl;
    private String videoPath;
    /**
     * Tags sent with the feed; replaced on every startPosting call.
     */
    private ArrayList<LHTagInfo> tags;

    @SuppressLint("ValidFragment")
    public PostFragment(IMediaComposition composition, VideoComposition videoComposition) {
        ticker = new QuestionTicker(riddles);

        this.composition = composition;
        this.videoComposition = videoComposition;
        // Burns a logo instruction into the video frame over the full composition duration, sized
        // to the output width and height, before any export is made.
        this.videoComposition.addInstruction(
                LogoInstructionFactory.createInstruction(this.videoComposition.getWidth(),
                        this.videoComposition.getHeight(), this.composition.getDuration()));
        this.videoComposition.setEffectClass(EffectCompositor.class);

        uploadManager = UploadTaskManager.getInstance(MokaApplication.getInstance());

        // Runs once at construction, so only clips present now are awaited before export.
        collectDownloadingClips();
    }

    private void collectDownloadingClips() {
        if (composition != null) {
            List<IMediaTrack> tracks = composition.getAudioTracks();

            if (tracks != null) {
                // Both loops walk backwards, so downloadingClips holds the clips in reverse track
                // and clip order. downloadClipsIfNeeded walks the list backwards too, which awaits
                // them in the original order.
                for (int i = tracks.size() - 1; i >= 0; i--) {
                    IMediaTrack track = tracks.get(i);
                    List<IMediaTrackClip> clips = track.getClips();

                    if (clips != null) {
                        for (int j = clips.size() -1; j >= 0; j--) {
                            IMediaTrackClip clip = clips.get(j);

                            if (clip instanceof DownloadingMediaTrackClip) {
                                DownloadingMediaTrackClip clip1 = (DownloadingMediaTrackClip) clip;
                                downloadingClips.add(clip1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an overall percentage from fixed weights: download 10, export 50, cover 5 and video
     * upload 35. These add up to 100 when the download and export progress values run from 0 to
     * 100. For example, at step 3 with both at 100, the cover URL set and 50 of 100 bytes
     * uploaded, the result is 10 + 50 + 5 + 17.5 = 82.5.
     */
    private void updateProgress() {
        float progress = 0f;

        if (step == 100) {
            progress = 100f;

        } else {
            if (step >= 1) {
                progress += this.progress * 0.1f;

                if (exporter != null) {
                    progress += exporter.getProgress() * 0.5f;
                }
            }

            // The cover share counts either after a URL came back or when there is no cover to
            // upload. An empty parsed path leaves it uncounted.
            if (step >= 2 && (!TextUtils.isEmpty(imageUrl) || imageFile == null)) {
                progress += 5f;
            }

            if (step >= 3) {
                // A known vid gives the full 35 points, so steps 4 and 5 already show 100 before
                // the publish reply arrives.
                if (!TextUtils.isEmpty(vid)) {
                    progress += 35f;

                } else if (uploadTask != null) {
                    progress += 100f * ((float) uploadTask.getUploadedBytes() / uploadTask.getFileSize()) * 0.35f;
                }
            }
        }

        showProgress(progress);

        // Clearing first keeps at most one poll message queued, even when updateProgress is called
        // both directly and from the handler.
        handler.removeMessages(MSG_UPDATE_PROGRESS);

        // Polling runs every 20 ms only while a stage is active. It stops before start (step 0),
        // after publishing (step 100) and on cancel.
        if (step != 0 && step != 100 && !cancelled) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 20);
        }
    }

    private void showProgress(float progress) {
        progressBar.setProgress((int) progress);

        // With one decimal the last character is always '%'. For 82.5 the text "82.5%" gets 64dp
        // digits and a 32dp percent sign.
        String text = String.format("%.1f%%", progress);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(64, true),
                0, text.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(32, true),
                text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        percentText.setText(ss);
    }

    public void setListener(PostListener listener) {
        this.listener = listener;
    }

    /**
     * Can be called again after an error or cancel: it keeps finished outputs (exported file,
     * cover URL, vid) and resumes at the first stage whose output is missing.
     */
    public void startPosting(String path, String title, ArrayList<LHTagInfo> tags) {
        cancelled = false;

        if (!TextUtils.equals(title, this.title)) {
            this.title = title;
        }

        // The path is used as the cover image file. A new one drops the old cover URL and pulls
        // step back to 2, so the cover is uploaded again while the exported video is kept.
        if (!TextUtils.isEmpty(path) && !TextUtils.equals(videoPath, path)) {
            imageUrl = null;
            videoPath = path;
            imageFile = new File(path);

            if (step > 2) {
                step = 2;
            }
        }

        this.tags = tags;

        // Cases fall through on purpose: each stage starts only if its output is missing and
        // otherwise drops to the next. For example, step 3 with a vid already set goes straight to
        // submitVideoInfo. Step 100 matches nothing, so a published post is not resent.
        switch (step) {
            case 0:
            case 1:

                if (exportedFile == null) {
                    exportVideo();
                    break;
                }

            case 2:

                if (TextUtils.isEmpty(imageUrl) && imageFile != null && imageFile.length() > 0) {
                    uploadCover();
                    break;
                }

            case 3:

                if (TextUtils.isEmpty(vid)) {
                    uploadVideo();
                    break;
                }

            case 4:
                submitVideoInfo();
                break;

            case 5:
                publishFeed();
                break;

            default:
                break;
        }

        // Starts the progress poll, which reschedules itself while step is active.
        updateProgress();

        // Restarts the ticker from phase 0 on every attempt, dropping any queued tick from a
        // previous run.
        ticker.restart();
    }

    /**
     * Called by awaitClip with this fragment as the factory. An online multi-track clip becomes a
     * local multi-track clip built from the URLs of its download sections, keeping its source
     * start. Any other clip is returned unchanged.
     */
    @Override
    public IMediaTrackClip create(@NonNull IMediaTrackClip clip,
                                  @NonNull DownloadTaskInfo info) {
        if (clip instanceof MediaCompositionOnlineMultiTrackClip) {
            MediaDownloadInfo downloadInfo = info.getDownloadInfo();
            List<MediaDownloadInfo.Section> sections = downloadInfo.getSections();
            ArrayList<String> urls = new ArrayList<>(sections.size());
            int size = sections.size();

            for (int i = 0; i < size; i++) {
                MediaDownloadInfo.Section section = sections.get(i);
                urls.add(section.getUrl());
            }

            return new MediaCompositionMultiTrackClip(urls, 2, clip.getSourceStart(), 0);

        } else {
            return clip;
        }
    }

    /**
     * Returns true while clip downloading is in progress or has just been started in the
     * background; exportVideo then waits for that task to call it again. Returns false when every
     * clip is ready and export can go ahead now.
     */
    private boolean downloadClipsIfNeeded() {
        if (preparingClips) {
            return true;
        }

        int clipCount = downloadingClips.size();

        if (clipCount > 0) {
            // Each clip gets an equal share of the 0 to 100 download progress. With 4 clips that
            // is 25 points each.
            final float clipProgress = 100f / clipCount;

            for (int i = clipCount - 1; i >= 0; i--) {
                DownloadingMediaTrackClip clip = downloadingClips.get(i);

                if (!clip.isReady()) {
                    // Set before the task is queued, so a second exportVideo call meanwhile
                    // returns at the preparingClips check instead of starting a second download
                    // pass.
                    preparingClips = true;

                    ThreadManager.getInstance().postIoTask(new Runnable() {
                        @Override
                        public void run() {
                            boolean clipReady = true;
                            float clipStartProgress = 0;

                            // Awaits every clip, not just the first unready one, and stops at the
                            // first failure because clipReady then ends the loop.
                            for (int i = clipCount - 1; i >= 0 && clipReady; i--) {
                                DownloadingMediaTrackClip clip = downloadingClips.get(i);

                                downloadLoop:
                                while (true) {
                                    // Waits in slices of 50 for each clip so the cancelled flag is
                                    // checked between slices. The return codes the switch expects
                                    // are -1 or -2 for failure, 0 for still downloading and 1 for
                                    // done.
                                    switch (clip.awaitClip(50, PostFragment.this)) {
                                        case -1:
                                        case -2:
                                            // 出错
                                            preparingClips = false;
                                            clipReady = false;
                                            reportError(-1, -999);
                                            break downloadLoop;

                                        case 0:
                                            // 下载中...
                                            DownloadTaskInfo info = clip.getDownloadInfo();

                                            if (info == null) {
                                                preparingClips = false;
                                                clipReady = false;
                                                reportError(-1, -999);
                                                break downloadLoop;

                                            } else {
                                                // Adds the clip's own progress, scaled to its share,
                                                // to the shares of the clips already done. For
                                                // example, with 4 clips and the second one halfway,
                                                // a fractional progress of 0.5 gives 25 + 0.5 × 25 =
                                                // 37.5.
                                                progress = clipStartProgress + info.getProgress() * clipProgress;
                                            }

                                            break;

                                        case 1:
                                            // 完成
                                            clipStartProgress += clipProgress;
                                            progress = clipStartProgress;
                                            break downloadLoop;
                                    }

                                    // A cancel only ends the waiting; it reports no error, since
                                    // the user already got onCancelled.
                                    if (cancelled) {
                                        preparingClips = false;
                                        clipReady = false;
                                        break downloadLoop;
                                    }
                                }
                            }

                            if (clipReady) {
                                progress = 100f;
                                // Clearing the list and resetting the flag before calling
                                // exportVideo lets that call pass the download check and start the
                                // exporter, here on the IO thread.
                                downloadingClips.clear();
                                preparingClips = false;
                                exportVideo();
                            }
                        }
                    });

                    return true;
                }
            }
        }

        // No clip needed downloading, so the download share shows full at once.
        progress = 100f;

        return false;
    }

    private void exportVideo() {
        // Once the flow is past export (step 2 or more), a late call such as the one from the
        // download task does nothing.
        if (step > 1 || cancelled) {
            return;
        }

        step = 1;

        if (downloadClipsIfNeeded()) {
            return;
        }

        if (tempExportFile == null) {
            try {
                tempExportFile = new File(VideoCacheManager.newTempFilePath());
            } catch (Exception e) {
                Logger.errorWithStack(TAG, e);
            }
        }

        if (tempExportFile != null) {
            // Deletes any leftover output at the temp path, and cancels any earlier exporter,
            // before a fresh export starts.
            tempExportFile.delete();

            if (exporter != null) {
                exporter.cancel();
            }

            // This fragment is passed as the exporter's listener. Its onSizeChanged and release
            // callbacks report export failure and completion.
            exporter = new MediaCompositionDataExporter(
                    MokaApplication.getInstance(), composition, videoComposition,
                    null, tempExportFile.getAbsolutePath(), this);
            exporter.start();

        } else {
            // No temp path could be made, so code 1024 is reported at step 1.
            reportError(step, 1024);
        }
    }

    private void uploadCover() {
        if (step > 2 || cancelled) {
            return;
        }

        // With no cover image the cover stage is skipped and the video upload starts directly.
        if (imageFile == null) {
            // 没有图片
            uploadVideo();
            return;
        }

        step = 2;

        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                final String UPLOAD_IMG = System.getProperty("moka.upload.base", "https://img.media-portal.example") + "/cgi-bin/uploadimg"; //封面上传
                // Up to two attempts. Only HTTP 200 counts as success; other status codes, network
                // errors and parse errors each use up one attempt.
                int retryTimes, maxTimes = 2;
                Response response = null;
                MultipartBody requestBody = null;
                Request request = null;

                OkHttpClient client = HttpRequestManager.getInstance().getClient();

                // g_tk is the hash of the login key from computeGtk, sent along with the login
                // cookies.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("g_tk", computeGtk())
                        .addFormDataPart("bid", "YOUR_UPLOAD_BUSINESS_ID")
                        .addFormDataPart("opt", "9")
                        .addFormDataPart("otype", "json")
                        .addFormDataPart("jsonp", "0")
                        .addFormDataPart("img", imageFile.getName(), new RequestBody() {
                            @Override
                            public MediaType contentType() {
                                return MediaType.parse("image/jpeg");
                            }

                            @Override
                            public void writeTo(BufferedSink sink) throws IOException {
                                OutputStream os = sink.outputStream();
                                FileInputStream fis = new FileInputStream(imageFile);
                                byte[] buffer = new byte[8192];
                                int readCount;

                                try {
                                    while ((readCount = fis.read(buffer)) > 0) {
                                        os.write(buffer, 0, readCount);
                                    }
                                } finally {
                                    fis.close();
                                }
                            }
                        })
                        .build();

                request = new Request.Builder()
                        .url(UPLOAD_IMG)
                        .addHeader("Origin", "http://www.media-portal.example")
                        .addHeader("Cookie", LoginManager.getInstance().getAllCookies())
                        .post(requestBody)
                        .build();
                for (retryTimes = 0; retryTimes < maxTimes; retryTimes++) {
                    try {
                        response = client.newCall(request).execute();
                        if (response.code() == 200) {
                            // 上传图片成功
                            final String responseData = response.body().string();
                            // 解析封面图片上传信息
                            imageUrl = parseUploadResponse(responseData);
                            // 上传视频
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadVideo();
                                }
                            });

                            // Breaking out leaves retryTimes below maxTimes, which is how the
                            // check after the loop tells success from giving up.
                            break;
                        }

                    } catch (Throwable e) {
                        Log.e(TAG, "retryTimes = " + (retryTimes + 1), e);

                    } finally {
                        // Closes each response whatever happened, so the connection can be reused
                        // before the next attempt.
                        try {
                            if (response != null) {
                                response.close();
                                response = null;
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }

                // retryTimes reaches maxTimes only when no attempt succeeded; a cancel during the
                // attempts suppresses the error report.
                if (retryTimes >= maxTimes && !cancelled) {
                    reportError(step, -1);
                }
            }
        });
    }

    /**
     * Parses the JSON object starting at the first '{', so any prefix before it is skipped. With
     * no '{' the substring call throws, and the caller treats that as a failed attempt. A missing
     * "path" gives an empty string.
     */
    private String parseUploadResponse(String responseData) throws JSONException {
        // 解析返回的imgUrl，从第一个'{'开始截取JSON
        String text = responseData.substring(responseData.indexOf('{'));
        JSONObject jsonObject = new JSONObject(text);
        String imgUrl = jsonObject.optString("path", "");

        Logger.infoFormatted(TAG, "processUploadImageResponse()=%s json=%s", new Object[]{imgUrl, text});

        return imgUrl;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime, so upload results are heard even while the
        // view is gone.
        uploadManager.addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor_post, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setMax(100);

        percentText = (TextView) view.findViewById(R.id.textview_percent);
        actionText = (TextView) view.findViewById(R.id.textview_action);
        wordText = (TextView) view.findViewById(R.id.textview_word);
        emojiText = (TextView) view.findViewById(R.id.textview_emoji);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        AppUIUtils.setFontRegular(percentText);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker before the views go away, so no queued tick writes to detached text
        // views.
        ticker.stop();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the addListener call in onCreate.
        uploadManager.removeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The cancel notice receives the stage number at cancel time.
                int progress = cancelPost();

                if (listener != null) {
                    listener.onCancelled(progress);
                }
                break;
        }
    }

    /**
     * 取消发布
     */
    private int cancelPost() {
        // Setting the flag first makes every running IO loop, the ticker and the progress poll
        // stop at their next check, and keeps later stage calls from starting.
        cancelled = true;

        int progress = step;

        // Only the active stage's work is stopped: the exporter at step 1, or the upload task at
        // step 3. Network calls at steps 2 and 4 simply finish, and their results are ignored once
        // cancelled.
        if (progress == 1 && exporter != null) {
            exporter.cancel();

        } else if (progress == 3 && uploadTask != null) {
            ArrayList<String> taskKeys = new ArrayList<>(1);
            taskKeys.add(uploadTask.getTaskKey());
            uploadManager.stopTasks(taskKeys);
        }

        // Clearing requestId makes onResult ignore any late reply and lets publishFeed send a new
        // request on the next attempt.
        int requestId = this.requestId;
        this.requestId = 0;

        if (requestId > 0) {
            ProtocolManager.getInstance().cancelRequest(requestId);
        }

        return progress;
    }

    /**
     * 发布动态
     */
    private void publishFeed() {
        if (step > 5 || cancelled) {
            return;
        }

        // A request already in flight is not sent twice. This matters because publishFeed can be
        // reached both from startPosting and from the info-submit thread.
        if (requestId != 0) {
            return;
        }

        step = 5;

        requestId = ProtocolManager.nextRequestId();

        LHPubMsgRequest request = new LHPubMsgRequest();
        request.from = 1;
        request.type = 1;
        request.title = title;

        LHMediaInfo mediaInfo = new LHMediaInfo();
        mediaInfo.type = 1;
        mediaInfo.title = title;
        mediaInfo.id = vid;
        mediaInfo.pic = imageUrl;
        // The duration is taken from the composition, in whatever unit getDuration uses.
        mediaInfo.length = composition.getDuration();

        request.medias = new LHMedias();
        request.medias.vidInfos = new ArrayList<>(1);
        request.medias.vidInfos.add(mediaInfo);
        request.tags = tags;

        Logger.infoFormatted(TAG, "startPublish() requestId=%d", new Object[]{requestId});

        // The reply comes back through onResult with the same requestId.
        ProtocolManager.getInstance().sendRequest(requestId, request, this);
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        if (step > 3 || cancelled) {
            return;
        }

        // User info and cookies are set again before each task, so a refreshed login is picked up
        // on retry.
        uploadManager.setUserInfo("YOUR_UPLOAD_BUSINESS_ID", LoginManager.getInstance().getAllCookies());

        String path = exportedFile.getAbsolutePath();

        try {
            // The manager may return a task for this path that has already succeeded. The check
            // below uses that to skip straight to info submission.
            uploadTask = uploadManager.addTask(path);

        } catch (FileNotFoundException e) {
            MokaLog.debug(TAG, "PostFragment -> startUploadVideo: exception = " + e.getMessage());
            e.printStackTrace();
        }

        if (uploadTask != null) {
            if (uploadTask.getState() == UploadTask.TASK_STATE_SUCCESSED
                    && !TextUtils.isEmpty(uploadTask.getVid())) {
                vid = uploadTask.getVid();
                submitVideoInfo();

            } else {
                // step becomes 3 only when an upload actually starts, so cancelPost stops the task
                // only in that case.
                step = 3;

                ArrayList<String> keys = new ArrayList<>(1);
                keys.add(uploadTask.getTaskKey());
                uploadManager.startTasks(keys);
            }
        }
    }

    /**
     * 更新视频信息
     */
    private void submitVideoInfo() {
        // The guard means the info stage runs once per attempt; a duplicate success callback after
        // step 4 is ignored.
        if (step > 4 || cancelled) {
            return;
        }

        step = 4;

        ThreadManager.getInstance().postIoTask(new Runnable() {
            @Override
            public void run() {
                final String UPLOAD_UPDATE = System.getProperty("moka.upload.base", "https://ugc.media-portal.example") + "/open_modifyvideo"; //上传更新
                int retryTimes, maxTimes = 2;
                Response response = null;
                FormBody requestBody = null;
                Request request = null;

                OkHttpClient client = HttpRequestManager.getInstance().getClient();
                // An empty title falls back to the current date text, and a missing cover URL is
                // sent as an empty string.
                requestBody = new FormBody.Builder()
                        .add("g_tk", computeGtk())
                        .add("bid", "YOUR_UPLOAD_BUSINESS_ID")
                        .add("vid", vid)
                        .add("title", (TextUtils.isEmpty(title) ? new Date().toString() : title))
                        .add("imgurl", (imageUrl == null ? "" : imageUrl))
                        .add("newcat", "搞笑")
                        .add("newsubcat", "爆笑恶搞")
                        .build();

                request = new Request.Builder()
                        .url(UPLOAD_UPDATE)
                        .addHeader("Cookie", LoginManager.getInstance().getAllCookies())
                        .post(requestBody)
                        .build();

                for (retryTimes = 0; retryTimes < maxTimes; retryTimes++) {
                    try {
                        response = client.newCall(request).execute();
                        if (response.code() == 200) {
                            // 开始发布
                            publishFeed();
                            break;
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "retryTimes = " + (retryTimes + 1), e);
                    } finally {
                        try {
                            if (response != null) {
                                response.close();
                                response = null;
                            }
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }

                // Same give-up test as the cover upload, with error code -3 for this stage.
                if (retryTimes >= maxTimes && !cancelled) {
                    reportError(step, -3);
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated() {
        Logger.debug(TAG, "onExportStart()");
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.debug(TAG, "onExportCanceled()");
    }

    /**
     * Posts to the main thread so onError always runs there. The step captured is the one passed
     * in, not the field's value when the post runs.
     */
    private void reportError(final int step, final int errCode) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(step, errCode);
                }
            });
        }
    }

    /**
     * Used as the export failure callback: it logs and tracks the failure every time, but tells
     * the listener only while step is still 1, so a late failure after export is ignored.
     */
    @Override
    public void onSizeChanged(int mode, int errCode) {
        Logger.infoFormatted(TAG, "onExportFailed(model=%d, errCode=%d)", new Object[]{mode, errCode});

        if (step == 1) {
            reportError(1, errCode);
        }

        EventReporter.trackEventWithParams("player_transcode_error",
                "model", String.valueOf(mode), "detailErrCode", String.valueOf(errCode));
    }

    /**
     * Used as the export completion callback. The result is promoted on the main thread, where
     * exportedFile is read by startPosting and uploadVideo.
     */
    @Override
    public void release() {
        Logger.debug(TAG, "onExportCompleted()");

        if (step == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing tempExportFile makes the next export get a new temp path instead of
                    // deleting the file now held as exportedFile.
                    exportedFile = tempExportFile;
                    tempExportFile = null;
                    uploadCover();
                }
            });
        }
    }

    /**
     * Null until an export has completed.
     */
    public File getExportedFile() {
        return exportedFile;
    }

    /**
     * Only logs. The bar reads the task's byte counts by polling in updateProgress instead.
     */
    @Override
    public void onUploadProgressChanged(UploadTaskWrapper task) {
        Logger.infoFormatted(TAG,
                "onUploadProgressChanged(task=%s) mTask=%s", new Object[]{task, this.uploadTask});

        if (this.uploadTask != null
                && TextUtils.equals(this.uploadTask.getTaskKey(), task.getTaskKey())) {
        }
    }

    @Override
    public void onUploadFinished(UploadTaskWrapper task, String errMsg) {
        Logger.infoFormatted(TAG,
                "onUploadFinished(task=%s, task.state=%d, errMsg=%s) mTask=%s",
                new Object[]{task, task.getState(), errMsg, this.uploadTask});

        // Results that arrive after a cancel are dropped; a new startPosting call will re-add the
        // task.
        if (cancelled) {
            return;
        }

        // Only the current task counts. Events for other tasks on the shared manager are ignored
        // by comparing task keys.
        if (this.uploadTask != null
                && TextUtils.equals(this.uploadTask.getTaskKey(), task.getTaskKey())) {

            if (task.getState() == UploadTask.TASK_STATE_SUCCESSED) {
                //更新视频标题
                if (TextUtils.isEmpty(vid)) {
                    vid = task.getVid();
                    submitVideoInfo();
                }

            } else {
                long errCode = task.getErrorCode();

                Logger.infoFormatted(TAG, "onUploadFinished(err=%d)", new Object[]{errCode});

                // For this upload error code, a login refresh is started and the error is still
                // reported, so a retry can run with new cookies.
                if (errCode == UploadNative.ERRORCODE_UPLOAD_UPLOADINFOLOADFAIL) {
                    // Cookie invalid.
                    LoginManager.getInstance().refreshLogin2();
                }

                reportError(step, (int) errCode);
            }
        }
    }

    @Override
    public void onUploadEvent(UploadTaskWrapper task, int eventId, long param1, long param2, int cmdId) {
        Logger.infoFormatted(TAG, "onUploadEvent()", new Object[0]);

        if (this.uploadTask != null
                && TextUtils.equals(this.uploadTask.getTaskKey(), task.getTaskKey())) {
        }
    }

    /**
     * Replies whose id is not the pending one are ignored, which covers cancelled and superseded
     * requests.
     */
    @Override
    public void onResult(int requestId, int errorCode, final JceStruct request, final JceStruct response) {
        if (requestId == this.requestId) {
            this.requestId = 0;

            if (errorCode == 0 && response != null) {
                LHPubMsgResponse msgResponse = (LHPubMsgResponse) response;
                // A transport success is replaced by the server's own errCode, so either kind of
                // failure falls through to reportError.
                errorCode = msgResponse.errCode;

                if (errorCode == 0) {
                    //显示发布成功信息
                    ticker.showPublished();

                    // Step 100 shows 100% and ends the progress poll; startPosting's switch then
                    // matches nothing.
                    step = 100;

                    // 发布成功，把文件放到缓存目录
                    VideoCacheManager.getInstance().saveTempFile(exportedFile, vid, getAspectRatio());

                    if (listener != null) {
                        listener.onPublished(msgResponse.feedInfo);
                    }

                    return;
                }
            }

            reportError(step, errorCode);
        }
    }

    /**
     * Width over height as a float, for example 1280 × 720 gives about 1.778. It is 0 when there
     * is no video composition.
     */
    private float getAspectRatio() {
        return videoComposition == null ? 0f :
                1f * videoComposition.getWidth() / videoComposition.getHeight();
    }

    /**
     * Returns the hash of the login key, or an empty string when there is no login user or key.
     */
    private String computeGtk() {
        String sKey = null;
        LoginUser user = LoginManager.getInstance().getQQLoginInfo();

        if (user != null) {
            sKey = user.getSKey();
        }

        return sKey != null ? hashString(sKey) : "";
    }

    /**
     * Starts at 5381. For each char it adds the hash shifted left by 5 (cut to 31 bits) plus the
     * char code, and the final value is masked to a non-negative number. For "a" (97): 5381 +
     * 172192 + 97 = 177670, returned as "177670".
     */
    private String hashString(String str) {
        int hash = 5381;
        int n = str.length();
        int i = 0;

        while (i < n) {
            hash += (int) ((long) hash << 5 & 2147483647L) + (int) str.charAt(i++);
        }

        return String.valueOf(hash & 2147483647);
    }
}
