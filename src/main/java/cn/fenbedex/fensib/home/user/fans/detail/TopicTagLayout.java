/*
 * Lays out RankTopic chips in wrapping rows, in one of two modes fixed at construction. In display
 * mode, tapping a chip reports it or opens its group rank view, and an optional round add button
 * opens a topic editor. In input mode, tapping a chip requests its removal, and a trailing
 * EditText takes new tag text. updateTopics rebuilds all children, capped at maxChildCount. When
 * centring is on, onMeasure records each row's content width in linePositions, which onLayout then
 * reads, so layout depends on the preceding measure.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueResultCallback;
import cn.fenbedex.corelib.core.utils.TextWidthUtils;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.base_model.GroupInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.topic.rank.GroupRankView;
import cn.fenbedex.fensib.topic.rank.RankTopic;

import java.util.ArrayList;

import unnamed.BackPressHandler;
import unnamed.ClickGuard;
import unnamed.ViewClickListener;
import unnamed.ViewUtils;

public class TopicTagLayout extends FrameLayout {
    private int spacing;
    private int addButtonSize;
    private View addButton;
    private OnAddTopicBackListener addTopicBackListener;
    private ValueResultCallback<RankTopic> clickCallback;
    private ArrayList<RankTopic> topics;
    /**
     * Caps how many chips updateTopics creates; setMaxChildCount accepts only positive values.
     */
    private int maxChildCount = 3;
    private boolean hintHidden = false;
    private boolean inputMode = false; // 输入模式还是显示模式
    private GroupInfoModel groupModel; // 用于群内话题添加跳转
    private boolean hasAddButton = false;
    private EditText tagInput;
    private String inputText = "";  // 输入 话题 文本
    private boolean centerLayout = false;
    private OnInputTextChangedListener inputChangedListener;
    private TopicChipView.OnTopicRemoveListener removeTopicListener;
    /**
     * Each wrapped row's content width from the last onMeasure. It is created only when
     * centerLayout is true, and onLayout reads it only in that case.
     */
    private ArrayList<Integer> linePositions;

    public TopicTagLayout(@NonNull final Context context, boolean inputMode) {
        super(context);

        this.inputMode = inputMode;
        spacing = ViewUtils.dpToPx(16);
        addButtonSize = ViewUtils.dpToPx(28);

        // Only one trailing view is built, according to the mode: tagInput in input mode and
        // addButton otherwise; the other stays null.
        if (this.inputMode) {
            tagInput = new EditText(context);
            tagInput.setHint("添加标签...");
            tagInput.setPadding(0, 0, 0, 0);
            tagInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tagInput.setBackground(null);
            tagInput.setTextSize(15);
            tagInput.setSingleLine(true);
            tagInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done, or Enter reported as IME_NULL, closes the screen through handleBack
                    // and consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_NULL) {
                        AppUiManager.getInstance().handleBack();
                        return true;
                    }
                    return false;
                }
            });
            tagInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    inputText = String.valueOf(s);
                    if (inputChangedListener != null) {
                        inputChangedListener.onInputTextChanged(inputText);
                    }

                    // The input's measured width follows its text width, so each edit triggers a
                    // new measure.
                    requestLayout();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            addView(tagInput);
        } else {
            addButton = new View(context);
            addButton.setBackgroundResource(R.drawable.btn_circle_add);
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor receives the current group and topics list. When it closes,
                    // addTopicBackListener lets the owner refresh.
                    TopicEditView topicEditView = new TopicEditView(context, groupModel, topics);
                    BackPressHandler.CollectionSourceOption op = new BackPressHandler.CollectionSourceOption() {
                        @Override
                        public void onClose() {
                            super.onClose();
                            if (addTopicBackListener != null) {
                                addTopicBackListener.onBack();
                            }
                        }
                    };
                    AppUiManager.getInstance().attachView(topicEditView, op);
                }
            });
            addView(addButton);
        }
    }

    public void setGroupModel(GroupInfoModel groupModel) {
        this.groupModel = groupModel;
    }

    public void setOnInputTopicTextChangedListener(OnInputTextChangedListener listener) {
        inputChangedListener = listener;
    }

    public void setOnRemoveTopicClickListener(TopicChipView.OnTopicRemoveListener listener) {
        removeTopicListener = listener;
    }

    public void setClickCallback(ValueResultCallback<RankTopic> callback) {
        clickCallback = callback;
    }

    public void setOnBackFromAddTopicViewCallBack(OnAddTopicBackListener listener) {
        addTopicBackListener = listener;
    }

    /**
     * Chips are created for the first min(maxChildCount, size) topics: with a limit of 3 and 5
     * topics, only 3 chips appear. A null or empty list leaves only the optional trailing view.
     */
    public void updateTopics(ArrayList<RankTopic> t, boolean hasAdd) {
        topics = t;
        hasAddButton = hasAdd;
        removeAllViews();
        if (topics != null && topics.size() > 0) {
            // 最多显示的child个数 超过下方不显示
            for (int i = 0; i < Math.min(maxChildCount, topics.size()); i++) {
                final RankTopic topic = topics.get(i);
                TopicChipView topicChip = new TopicChipView(getContext(), topic, inputMode);
                // In input mode, both a tap on the chip and its remove control go to
                // removeTopicListener.
                if (inputMode) {
                    topicChip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (removeTopicListener != null) {
                                removeTopicListener.onRemove(topic);
                            }
                        }
                    });
                    topicChip.setOnRemoveTopicClickListener(removeTopicListener);
                } else {
                    topicChip.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // A set clickCallback takes precedence. Without one, a tap opens
                            // GroupRankView and sends dailySignin with the topic id as a string,
                            // ignoring its result.
                            if (clickCallback != null) {
                                clickCallback.onResult(topic);
                            } else {
                                // 榜单进去点击详情
                                GroupRankView groupRankView = new GroupRankView(getContext(), topic);
                                AppUiManager.getInstance().attachView(
                                        groupRankView, new BackPressHandler.CollectionSourceOption());
                                // 话题打卡
                                FansGroupManager.getInstance().dailySignin(
                                        String.valueOf(topic.topicId), new ValueResultCallback() {
                                            @Override
                                            public void onResult(Object param) {
                                            }
                                        });
                            }
                        }
                    });
                }
                addView(topicChip);
            }
        }

        if (hasAdd) {
            if (!inputMode) {
                // The add button is re-added last, because onMeasure gives special sizing only to
                // a trailing add button.
                ViewUtils.removeFromParent(addButton);
                addView(addButton);

                // Once the list holds maxChildCount or more topics, the button shows the
                // btn_circle_failed icon: 3 topics with a limit of 3 switches it.
                if (topics != null && topics.size() >= maxChildCount) {
                    addButton.setBackgroundResource(R.drawable.btn_circle_failed);
                } else {
                    addButton.setBackgroundResource(R.drawable.btn_circle_add);
                }
            } else {
                // The input is cleared, re-added, focused and given the keyboard only while below
                // the limit. When full, the keyboard is hidden and no input is added, so the last
                // child is a chip and is measured normally.
                if (topics == null || topics.size() < maxChildCount) {
                    tagInput.setText("");
                    ViewUtils.removeFromParent(tagInput);
                    addView(tagInput);
                    tagInput.requestFocus();
                    ClickGuard.showKeyboard(tagInput);
                } else {
                    ClickGuard.hide(AppUiManager.currentActivity);
                }
            }
        }
    }

    public void setMaxChildCount(int count) {
        if (count > 0) {
            maxChildCount = count;
        }
    }

    public void setLayoutCenter(boolean center) {
        centerLayout = center;
    }

    /**
     * Rows start at 2×spacing, and each child that fits advances by its width plus spacing/2. A
     * child wraps when the start plus its width reaches the full width. The recorded row width
     * removes the start offset and the trailing gap. Example with spacing 16, width 300 and three
     * 100 px chips: the first two fit, and viewX reaches 248. The third wraps and records 248−32−8
     * = 208 (100+8+100). The last row records 140−40 = 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int viewX = spacing * 2;
        int viewY = 0;

        if (centerLayout) {
            linePositions = new ArrayList<>();
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // A trailing add button is a 28 dp square and is sized only while visible. A trailing
            // input is 28 dp high and as wide as its text when that text has more characters than
            // the hint, otherwise as wide as the hint.
            if (hasAddButton && i == getChildCount() - 1 && (child == addButton || child == tagInput)) {
                if (!inputMode) {
                    if (addButton.getVisibility() == View.VISIBLE) {
                        ViewUtils.measureExactly(child, addButtonSize, addButtonSize);
                    }
                } else {
                    if (!hintHidden) {
                        if (!TextUtils.isEmpty(inputText)
                                && inputText.length() > tagInput.getHint().toString().length()) {
                            ViewUtils.measureExactly(child,
                                    TextWidthUtils.getTextWidth(ViewUtils.dpToPx(15), inputText), addButtonSize);
                        } else {
                            ViewUtils.measureExactly(child,
                                    TextWidthUtils.getTextWidth(ViewUtils.dpToPx(15), tagInput.getHint().toString()),
                                    addButtonSize);
                        }
                    }
                }
            } else {
                // The unspecified spec lets each chip take its natural size.
                child.measure(0, 0);
            }

            if (viewX + child.getMeasuredWidth() < width) {
                viewX += child.getMeasuredWidth() + spacing / 2;
                if (i == 0) {
                    // 第一行计算总高度
                    viewY += child.getMeasuredHeight();
                }
            } else {
                if (centerLayout) {
                    linePositions.add(
                            viewX - spacing * 2 - spacing / 2);
                }

                // 换行
                viewY += child.getMeasuredHeight() + spacing / 2;
                viewX = spacing * 2;
                viewX += child.getMeasuredWidth() + spacing / 2;
            }
        }
        if (centerLayout) {
            linePositions.add(viewX - spacing * 2 - spacing / 2);
        }
        // The height is the first child's height, plus height and spacing/2 for each wrap, plus
        // spacing at the bottom.
        viewY += spacing;

        setMeasuredDimension(width, viewY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Display mode starts half a spacing down. The first row starts at spacing, or, when
        // centred, at (width − row width)/2: with the earlier example, (300−208)/2 = 46.
        int viewX = spacing, viewY = 0;

        if (!inputMode) {
            viewY = spacing / 2;
        }

        if (!centerLayout || linePositions.size() < 1) {
            viewX = spacing;
        } else {
            viewX = (getMeasuredWidth() - linePositions.get(0)) / 2;
        }
        int lineIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // Rows break when a child's right edge would pass width − spacing. A centred row uses
            // the next linePositions entry, and the third chip of the example starts its row at
            // (300−100)/2 = 100. When entries run out, the row falls back to spacing.
            if (viewX + child.getMeasuredWidth() > getMeasuredWidth() - spacing) {
                if (!centerLayout || linePositions.size() < lineIndex + 2) {
                    viewX = spacing;
                } else {
                    viewX = (getMeasuredWidth() - linePositions.get(lineIndex + 1)) / 2;
                }
                lineIndex++;

                if (inputMode) {
                    // 输入模式 不增加间距
                    viewY += child.getMeasuredHeight();
                } else {
                    viewY += child.getMeasuredHeight() + spacing / 2;
                }
            }

            ViewUtils.layoutAt(child, viewX, viewY);

            viewX += child.getMeasuredWidth() + spacing / 2;
        }

        // While input mode is below the limit, the input is moved 9 dp (18 dp / 2) lower than its
        // row position.
        if (topics != null && topics.size() < maxChildCount && inputMode) {
            // 个数未满时 input下移
            ViewUtils.layoutAt(tagInput,
                    tagInput.getLeft(), tagInput.getTop() + ViewUtils.dpToPx(18) / 2);
        }
    }

    /**
     * Receives the full input text after every edit.
     */
    interface OnInputTextChangedListener {
        void onInputTextChanged(String text);
    }

    /**
     * Called when the topic editor opened by the add button closes.
     */
    interface OnAddTopicBackListener {
        void onBack();
    }
}
