/*
 * Shows a seek preview above the player: a cell cut from sprite sheet images plus the seek time,
 * sliding and fading into view. setData takes a ready list of PreviewData, an XML string (plType
 * 2) or a JSON string (plType 1) describing the sheets. seekTo picks the sheet and image for a
 * position, starts the show animation and requests the image from ImageLoader; onSuccess moves the
 * result to the main thread, where updateImage selects the cell for the last seek position.
 * setData and setRange must run before seekTo can succeed, and reset clears the current data and
 * the image.
 */
package com.tencent.moka.action;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.moka.R;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.MokaLog;
import com.tencent.moka.view.MappedImageView;
import com.tencent.moka.view.TimeTextView;
import com.tencent.qqlive.imagelib.cache.ImageLoader;
import com.tencent.qqlive.imagelib.cache.ImageResult;
import com.tencent.qqlive.imagelib.cache.LoadListenerAdapter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PreviewManager extends LoadListenerAdapter {
    /**
     * Offset in pixels (8dp) from which the time text and preview frame slide back to their start
     * positions.
     */
    private static final int SLIDE_DISTANCE = AppUtils.dpToPx(8.0F);
    private String linkUrl;
    private PreviewData currentPreviewData;
    private ArrayList<PreviewData> previewDataList;
    private int plType;
    private int duration;
    private int rangeStart;
    private int rangeEnd;
    private boolean busy;
    private final View rootView;
    private final FrameLayout previewRootFrame;
    private final View loadingView;
    private final TimeTextView timeText;
    private final MappedImageView imageView;
    private int position;
    private final int mode = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Start translations are read once at construction and used as the end points of every slide
     * animation.
     */
    private final float timeTextStartX;

    private float rootStartX;

    private AnimatorSet showAnimator;
    private boolean slideLeft;

    /**
     * Animators are built once per direction and then reused.
     */
    private boolean leftDirection = true;

    private AnimatorSet leftAnimator;
    private AnimatorSet rightAnimator;

    private boolean pendingHide = false;

    public PreviewManager(View previewRootView, View loadingView, TimeTextView timeTextView, MappedImageView imageView) {
        this.rootView = previewRootView;
        this.previewRootFrame = (FrameLayout) previewRootView.findViewById(R.id.player_bottom_preview_root_frame_layout1);
        this.timeText = timeTextView;
        this.loadingView = loadingView;
        this.imageView = imageView;

        timeTextStartX = this.timeText.getTranslationX();
        rootStartX = this.previewRootFrame.getTranslationX();

        AppUIUtils.setFontRegular(timeText);

        this.rootView.setVisibility(View.GONE);
    }

    public void setDuration2(int duration) {
        this.duration = duration;
    }

    public void setRange(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public void setData(Object prevData, final int plType, final String linkUrl) {
        MokaLog.info("PreviewManager", "setDate:pl:" + prevData + ",plType:" + plType + ",lnk:" + linkUrl);

        // The single XML sheet is dropped first, so rejected input leaves currentPreviewData null
        // while previewDataList, linkUrl and plType keep earlier values.
        currentPreviewData = null;

        boolean isDataAvailable = prevData instanceof String && !TextUtils.isEmpty((String) prevData) && !TextUtils.isEmpty(linkUrl)
                || prevData instanceof ArrayList && !AppUtils.isEmpty((ArrayList) prevData) && !TextUtils.isEmpty(linkUrl);

        if (!isDataAvailable) {
            return;
        }

        this.linkUrl = linkUrl;
        this.plType = plType;

        // A given list is copied, whatever plType is; a string with a plType other than 1 or 2
        // parses nothing.
        if (prevData instanceof ArrayList) {
            previewDataList = new ArrayList<PreviewData>((ArrayList<PreviewData>) prevData);
        } else if (plType == 2) {
            currentPreviewData = parseXmlData((String) prevData);
        } else if (plType == 1) {
            parseJsonData((String) prevData);
        }
    }

    /**
     * Rebuilds previewDataList from the "pd" array of the first JSON element. Each entry gets its
     * sheet geometry and a list of image URLs built from url, linkUrl, file name and a 1-based
     * sequence number. duration must be set first, since it decides how many URLs each entry gets;
     * any error stops the loop and keeps the entries added so far.
     */
    private void parseJsonData(String prevData) {
        if (previewDataList == null) {
            previewDataList = new ArrayList<PreviewData>();
        } else {
            previewDataList.clear();
        }

        try {
            JSONArray jsonArray = new JSONArray(prevData);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray jsonArray1 = jsonObject.getJSONArray("pd");

            for (int i = 0; i < jsonArray1.length(); i++) {
                PreviewData jsonData = new PreviewData();
                // Values are unboxed from Object, so a field that is not an Integer throws and
                // ends parsing through the catch below.
                jsonData.period = (int) ((JSONObject) jsonArray1.get(i)).get("cd");
                jsonData.height = (int) ((JSONObject) jsonArray1.get(i)).get("h");
                jsonData.width = (int) ((JSONObject) jsonArray1.get(i)).get("w");
                jsonData.column = (int) ((JSONObject) jsonArray1.get(i)).get("c");
                jsonData.row = (int) ((JSONObject) jsonArray1.get(i)).get("r");
                int fmt = (int) ((JSONObject) jsonArray1.get(i)).get("fmt");
                jsonData.fileName = (String) ((JSONObject) jsonArray1.get(i)).get("fn");
                jsonData.url = (String) ((JSONObject) jsonArray1.get(i)).get("url");

                if (jsonData.pictureUrls == null) {
                    jsonData.pictureUrls = new ArrayList<String>();
                } else {
                    jsonData.pictureUrls.clear();
                }

                // One image covers column * row * period, and one is added to the whole count:
                // duration 95 with 5x5 cells and period 2 gives 95 / 50 + 1 = 2 images.
                int imagePeriod = duration / (jsonData.column * jsonData.row * jsonData.period) + 1;

                MokaLog.info("PreviewManager", "mDuration=" + duration + " previewData.getImagePeriod()=" + (jsonData.column * jsonData.row * jsonData.period) + " count=" + imagePeriod);

                for (int j = 1; j <= imagePeriod; j++) {
                    String url = jsonData.url + linkUrl + "." + jsonData.fileName + "." + j + ".jpg" + "/" + 0;
                    jsonData.pictureUrls.add(url);
                }

                previewDataList.add(jsonData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MokaLog.info("PreviewManager", "mPreviewDataList.size=" + previewDataList.size());

        for (PreviewData data : previewDataList) {
            MokaLog.info("PreviewManager", data.toString());
        }
    }

    /**
     * Splits totalTime evenly between the sheets and picks the slice holding startTime, clamped to
     * the last: 3 sheets, total 300, start 250 give interval 100 and index 2. A total smaller than
     * the sheet count gives interval 0 and the first sheet. The list must hold at least one entry,
     * or the division throws.
     */
    public PreviewData selectPreviewData(int startTime, int totalTime) {
        int size = previewDataList.size();
        int interval = totalTime / size;
        int selectedIndex = interval != 0 ? startTime / interval : 0;
        if (selectedIndex >= size) {
            selectedIndex = size - 1;
        }
        return previewDataList.get(selectedIndex);
    }

    public boolean hasPreviewData() {
        return previewDataList != null && previewDataList.size() > 0;
    }

    /**
     * A positive mDuration reselects the sheet from the list; otherwise the current sheet is kept.
     * The image index is position divided by the span per image, so 50 per image and position 120
     * give index 2; an index past the last URL gives null.
     */
    public String getPreviewUrl(int position, final int mDuration) {
        String url = null;
        int imagePeriod;
        int seq;

        if (currentPreviewData == null && (previewDataList == null || previewDataList.size() == 0)) {
            return null;
        }

        if (mDuration > 0) {
            currentPreviewData = selectPreviewData(position, mDuration);
        }

        if (currentPreviewData == null) {
            return null;
        }

        imagePeriod = currentPreviewData.getImagePeriod();
        seq = position / imagePeriod;

        if (seq >= currentPreviewData.pictureUrls.size()) {
            return null;
        }

        if (seq < 0) {
            seq = 0;
        }

        return currentPreviewData.pictureUrls.get(seq);
    }

    /**
     * Passing -1 keeps the sheet the caller has just selected.
     */
    private String getPreviewUrl(int position) {
        return getPreviewUrl(position, -1);
    }

    /**
     * Returns false and shows nothing when the data, link, range or busy state rule out a preview.
     * Types 1 and 3 pick the sheet by position and use its prebuilt URLs; other types build the
     * URL from the single XML sheet. On success it sets the time text, animates the view in,
     * remembers position for cell selection and requests the image.
     */
    public boolean seekTo(long seekToTime, int position, int duration, boolean slideLeft) {
        MokaLog.info("PreviewManager", "seek:position:" + position);

        // Stored so later JSON parsing computes its image counts with this duration.
        this.duration = duration;
        String url;

        if (plType == 3 || plType == 1) {
            if (AppUtils.isEmpty(previewDataList)) {
                return false;
            }
            if (position < 0 || TextUtils.isEmpty(linkUrl) || busy || rangeStart < 0 || rangeEnd < 1 || rangeEnd - rangeStart < 1) {
                return false;
            }
            currentPreviewData = selectPreviewData(position, duration);
            if (currentPreviewData == null || !currentPreviewData.hasPictures() || currentPreviewData.getImagePeriod() < 1) {
                return false;
            }
            url = getPreviewUrl(position);
            if (AppUtils.isBlank(url)) {
                return false;
            }
        } else {
            if (currentPreviewData == null || !currentPreviewData.isValid()) {
                return false;
            }
            if (position < 0 || currentPreviewData.getImagePeriod() < 1 || TextUtils.isEmpty(linkUrl) || busy || rangeStart < 0 || rangeEnd < 1 || rangeEnd - rangeStart < 1) {
                return false;
            }
            // Images are numbered from 1: period 2 with a 5x5 grid gives 50 per image, so position
            // 120 maps to image 3.
            int seq = position / currentPreviewData.getImagePeriod() + 1;
            MokaLog.info("PreviewManager", "seek:seq:" + seq);
            url = currentPreviewData.url + linkUrl + "." + currentPreviewData.fileName + "." + seq + ".jpg" + "/" + 0;
        }

        timeText.setTime(seekToTime);
        showWithSlide(slideLeft);
        this.position = position;

        // This manager is the load listener, so onSuccess draws the loaded sheet.
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url, this);

        // A null bitmap shows the loading view, which updateImage hides once an image arrives.
        if (bitmap == null) {
            loadingView.setVisibility(View.VISIBLE);
            MokaLog.info("PreviewManager", "show loading" + url);
        }

        return true;
    }

    /**
     * Does nothing while already visible, so seeks during display don't restart the animation;
     * otherwise the view fades in from alpha 0 while sliding.
     */
    public void showWithSlide(boolean slideLeft) {
        if (rootView.getVisibility() == View.VISIBLE) {
            return;
        }

        MokaLog.info("PreviewManager", slideLeft ? "向左边滑动出现" : "向右边滑动出现");

        this.slideLeft = slideLeft;

        rootView.setAlpha(0f);
        rootView.setVisibility(View.VISIBLE);

        if (showAnimator != null) {
            showAnimator.cancel();
        }

        showAnimator = createSlideAnimator(slideLeft);

        showAnimator.start();
    }

    /**
     * Left slides start SLIDE_DISTANCE right of the stored start X and move back to it; the other
     * direction starts on the left. The time text, frame and fade run together for 400 ms in one
     * set cached per direction.
     */
    private AnimatorSet createSlideAnimator(boolean slideLeft) {
        ObjectAnimator timeTextX;
        ObjectAnimator rootFrameX;

        if (slideLeft == leftDirection) {
            if (leftAnimator != null) {
                return leftAnimator;
            }
            timeTextX = new ObjectAnimator();
            timeTextX = ObjectAnimator.ofFloat(timeText, "translationX", timeTextStartX + SLIDE_DISTANCE, timeTextStartX).setDuration(400);
            rootFrameX = new ObjectAnimator();
            rootFrameX = ObjectAnimator.ofFloat(previewRootFrame, "translationX", rootStartX + SLIDE_DISTANCE, rootStartX).setDuration(400);
        } else {
            if (rightAnimator != null) {
                return rightAnimator;
            }
            timeTextX = new ObjectAnimator();
            timeTextX = ObjectAnimator.ofFloat(timeText, "translationX", timeTextStartX - SLIDE_DISTANCE, timeTextStartX).setDuration(400);
            rootFrameX = new ObjectAnimator();
            rootFrameX = ObjectAnimator.ofFloat(previewRootFrame, "translationX", rootStartX - SLIDE_DISTANCE, rootStartX).setDuration(400);
        }

        ObjectAnimator viewAlpha = new ObjectAnimator();
        viewAlpha = ObjectAnimator.ofFloat(rootView, "alpha", 0, 1.0f).setDuration(400);
        AnimatorSet animatorSet = new AnimatorSet().setDuration(400);
        animatorSet.setDuration(400).playTogether(timeTextX, rootFrameX, viewAlpha);

        return (slideLeft == leftDirection ? (leftAnimator = animatorSet) : (rightAnimator = animatorSet));
    }

    /**
     * Reads the second "pd" element, or the only one, and fills a PreviewData from its c, cd, fn,
     * h, r, url and w children. A bad number or empty text stops reading, leaving later fields
     * unset; the result is returned only when isValid holds, and parse errors give null.
     */
    private PreviewData parseXmlData(String prevData) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE，避免外部实体
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            dbf.setExpandEntityReferences(false);
        }
        PreviewData data = null;

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(prevData));
            Document doc = db.parse(is);
            NodeList pdNodeList = doc.getElementsByTagName("pd");
            int index = 0;

            if (pdNodeList != null && pdNodeList.getLength() > 0) {
                index = 1;

                // With a single "pd" element the index drops from 1 to 0.
                if (index > pdNodeList.getLength() - 1) {
                    index = pdNodeList.getLength() - 1;
                }

                Node node = pdNodeList.item(index);
                NodeList list = node.getChildNodes();
                index = 0;

                data = new PreviewData();
                if (list != null && list.getLength() > 0) {
                    int count = list.getLength();
                    for (index = 0; index < count; index++) {
                        Node itemNode = list.item(index);

                        if (itemNode.getNodeName().equalsIgnoreCase("c")) {
                            String value = itemNode.getTextContent();
                            try {
                                data.column = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        } else if (itemNode.getNodeName().equalsIgnoreCase("cd")) {
                            String value = itemNode.getTextContent();
                            try {
                                data.period = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        } else if (itemNode.getNodeName().equalsIgnoreCase("fn")) {
                            String value = itemNode.getTextContent();
                            if (TextUtils.isEmpty(value)) {
                                break;
                            }
                            data.fileName = value;
                        } else if (itemNode.getNodeName().equalsIgnoreCase("h")) {
                            String value = itemNode.getTextContent();
                            try {
                                data.height = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        } else if (itemNode.getNodeName().equalsIgnoreCase("r")) {
                            String value = itemNode.getTextContent();
                            try {
                                data.row = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        } else if (itemNode.getNodeName().equalsIgnoreCase("url")) {
                            String value = itemNode.getTextContent();
                            if (TextUtils.isEmpty(value)) {
                                break;
                            }
                            data.url = value;
                        } else if (itemNode.getNodeName().equalsIgnoreCase("w")) {
                            String value = itemNode.getTextContent();
                            try {
                                data.width = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data == null ? null : (data.isValid() ? data : null);
    }

    public void reset() {
        currentPreviewData = null;
        linkUrl = null;
        imageView.clearBitmap();
    }

    /**
     * Geometry of one sprite sheet set: each image holds row x column cells of width x height
     * pixels, and each cell covers period time units, so one image spans column * row * period.
     */
    public static final class PreviewData {
        public String fileName;
        public String url;
        public int period, width, height, row, column;
        public ArrayList<String> pictureUrls;

        private int getImagePeriod() {
            return column * row * period;
        }

        /**
         * Needed by the XML path, which builds URLs from url and fileName at seek time.
         */
        public boolean isValid() {
            return column > 0 && row > 0
                    && !TextUtils.isEmpty(fileName)
                    && !TextUtils.isEmpty(url)
                    && period > 0
                    && width > 0
                    && height > 0;
        }

        /**
         * Needed by the list path, which takes prebuilt URLs from pictureUrls.
         */
        public boolean hasPictures() {
            return column > 0 && row > 0
                    && !AppUtils.isEmpty(pictureUrls)
                    && period > 0
                    && width > 0
                    && height > 0;
        }

        @Override
        public String toString() {
            return "column=" + column + " row=" + row + " fileName=" + fileName + " url=" + url + " cd=" + period + " width=" + width + " height=" + height + " pictureUrls.size=" + pictureUrls.size();
        }
    }

    /**
     * The image callback may come on any thread; view updates run on the main looper.
     */
    @Override
    public void onSuccess(final ImageResult result) {
        if (AppUtils.isMainThread()) {
            updateImage(result);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateImage(result);
                }
            });
        }
    }

    /**
     * Ignored after reset. Otherwise shows the sheet and selects the cell for the last seek
     * position: period 2 and a 5x5 grid (50 per image) with position 123 give 123 % 50 = 23, 23 /
     * 2 = 11, row 2, column 1.
     */
    private void updateImage(ImageResult result) {
        Bitmap bitmap = result.bitmap;

        if (currentPreviewData == null) {
            return;
        }

        loadingView.setVisibility(View.GONE);

        imageView.setBitmap(bitmap, currentPreviewData.width, currentPreviewData.height);

        int n = position % currentPreviewData.getImagePeriod() / currentPreviewData.period;
        int r = n / currentPreviewData.column;
        int c = n % currentPreviewData.column;

        imageView.selectCell(r, c);

        MokaLog.info("PreviewManager", "show:r:" + r + ",c:" + c);
    }
}
