/*
 * Collects the person a problem is forwarded to, the people copied and a comment, then hands them
 * to the ForwardListener passed to newInstance. Tapping a name row opens
 * ProblemOperatePeopleSelectActivity with a key, and updateSelectedUsers, called with that same
 * key, stores the chosen ids as an int[] tag on the matching TextView and shows their names. These
 * view tags are the only selection state: the forward button reads them to build the listener's
 * arguments. updateSelectedUsers shows the copy row when forward users are set and hides it when
 * they are cleared.
 */
package com.dallalix.teldatro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.color.ExpressionChecker;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.ui.ProblemEditActivity;
import com.dallalix.teldatro.ui.ProblemOperatePeopleSelectActivity;
import com.dallalix.teldatro.ui.base.BaseFragment;
import com.teldatro.framework.inject.annotation.ViewInject;
import com.teldatro.framework.network.NetworkState;
import com.teldatro.framework.util.CollectionUtils;
import com.teldatro.framework.util.KeyboardUtils;

import java.util.List;

public class ForwardFragment extends BaseFragment {

    @ViewInject(R.id.pop_window_problem_forward_cancel)
    private ImageView cancelIcon;

    @ViewInject(R.id.pop_window_problem_forward_name_layout)
    private LinearLayout forwardNameLayout;

    @ViewInject(R.id.pop_window_problem_forward_copy_name_layout)
    private LinearLayout copyNameLayout;

    /**
     * Its tag holds the int[] ids of the chosen forward users, or null when none is chosen. The
     * forward button takes a non-null tag to mean someone was picked.
     */
    @ViewInject(R.id.pop_window_problem_forward_name)
    private TextView forwardNameText;

    /**
     * Its tag holds the int[] ids of the chosen copy users, or null. It is read both when the
     * picker is reopened and when forwarding.
     */
    @ViewInject(R.id.pop_window_problem_forward_copy_name)
    private TextView copyNameText;

    @ViewInject(R.id.pop_window_problem_forward_comment_edit)
    private EditText commentEdit;

    @ViewInject(R.id.problem_operate_bt_forwarding)
    private Button forwardButton;

    /**
     * Set only by newInstance. While it is null, the cancel icon and the forward button do nothing
     * beyond hiding the keyboard.
     */
    private ForwardListener listener;

    /**
     * operateUserId and operateUserNames are filled only in the forward button's handler, just
     * before onForward is called.
     */
    private int operateUserId;

    private String operateUserNames;

    public static ForwardFragment newInstance(ForwardListener listener) {
        ForwardFragment fragment = new ForwardFragment();

        fragment.listener = listener;

        return fragment;
    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.pop_window_problem_forward, container, false);
    }

    @Override
    protected void initData() {

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler first hides the soft keyboard of the comment box, so it does not
                // stay open after closing or over the picker.
                KeyboardUtils.hideKeyboard(getActivity(), commentEdit);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        forwardNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), commentEdit);
                Bundle bundle = new Bundle();
                // The TAG value tells which selection the picker is for. updateSelectedUsers
                // receives the same key as m.
                bundle.putString(ProblemEditActivity.TAG, "FORWARD_NAME");
                if (forwardNameText.getTag() != null) {
                    // The ids already chosen go along as INTENT_USER_ID. With nothing chosen, the
                    // extra is left out.
                    bundle.putIntArray("INTENT_USER_ID", (int[]) forwardNameText.getTag());
                }
                Intent intent = new Intent(getActivity(), ProblemOperatePeopleSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Same flow as the forward row, keyed COPY_NAME and reading the copy tag.
        copyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), commentEdit);
                Bundle bundle = new Bundle();
                bundle.putString(ProblemEditActivity.TAG, "COPY_NAME");
                if (copyNameText.getTag() != null) {
                    bundle.putIntArray("INTENT_USER_ID", (int[]) copyNameText.getTag());
                }
                Intent intent = new Intent(getActivity(), ProblemOperatePeopleSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity(), commentEdit);
                if (listener != null) {
                    if (forwardNameText.getTag() != null) {
                        int[] array = (int[]) forwardNameText.getTag();
                        // Only the first forward id is sent. updateSelectedUsers sets this tag
                        // only for a non-empty list, so index 0 exists.
                        operateUserId = array[0];
                        // Copy ids are joined with commas, for example {12, 34, 56} gives
                        // "12,34,56". Without a copy tag, operateUserNames is null.
                        operateUserNames = null;
                        if (copyNameText.getTag() != null) {
                            array = (int[]) copyNameText.getTag();
                            if (array != null && array.length != 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < array.length; i++) {
                                    builder.append(array[i]);
                                    if (i != array.length - 1) {
                                        builder.append(",");
                                    }
                                }
                                operateUserNames = builder.toString().trim();
                            }
                        }
                        // The comment text goes through ExpressionChecker.checkExpression before
                        // it reaches the listener.
                        String comment = ExpressionChecker.checkExpression(commentEdit.getText());
                        listener.onForward(operateUserId, operateUserNames, comment);

                    } else {
                        // With no forward person chosen, a toast asks for one and onForward is not
                        // called.
                        KeyboardUtils.showToast(getActivity(), getString(R.string.choose_forward_person));

                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 赋值用户
     *
     * @param m         界面请求
     * @param userItems 视图数据
     */
    public void updateSelectedUsers(String m, List<User> userItems) {
        // A non-empty list stores ids and names for key m, and otherwise the selection for m is
        // cleared. m must not be null, because a switch on a null String throws
        // NullPointerException.
        if (!CollectionUtils.isEmpty(userItems)) {
            int size = userItems.size();
            switch (m) {
                case "COPY_NAME":
                    int[] userId = new int[size];
                    for (int i = 0; i < size; i++) {
                        userId[i] = userItems.get(i).getId();
                    }
                    copyNameText.setTag(userId);

                    // Copy names are joined with semicolons, so names X and Y give "X;Y". The ids
                    // in the tag keep the list's order.
                    StringBuilder userNameBuffer = new StringBuilder();
                    for (int i = 0; i < size; i++) {
                        userNameBuffer.append(userItems.get(i).getShowName());
                        if (i != size - 1) {
                            userNameBuffer.append(";");
                        }
                    }
                    copyNameText.setText(userNameBuffer.toString().trim());
                    break;
                case "FORWARD_NAME":
                    userId = new int[size];
                    for (int i = 0; i < size; i++) {
                        userId[i] = userItems.get(i).getId();
                    }
                    // All forward ids are stored, but only the first user's name is shown,
                    // matching the single id the forward button sends.
                    forwardNameText.setTag(userId);
                    forwardNameText.setText(userItems.get(0).getShowName());
                    // The copy row becomes available once a forward person is set.
                    copyNameLayout.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // The clearing keys are "COPY_NAME" and "FORWARD_NAME". Any other key leaves the views
            // as they are.
            switch (m) {
                case "COPY_NAME":
                    copyNameText.setTag(null);
                    copyNameText.setText("");
                    break;
                case "FORWARD_NAME":
                    forwardNameText.setTag(null);
                    forwardNameText.setText("");
                    // Hiding the copy row leaves copyNameText's tag and text as they were, so an
                    // earlier copy choice is still read by the forward button.
                    copyNameLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onNetworkChanged(NetworkState.NetType netType) {

    }

    /**
     * Implemented by the host of this fragment. onForward gets the first forward id, the
     * comma-joined copy ids or null, and the checked comment. onCancel is called from the close
     * icon.
     */
    public interface ForwardListener {

        void onForward(int operateUserId, String operateUserNames, String comment);

        void onCancel();
    }
}
