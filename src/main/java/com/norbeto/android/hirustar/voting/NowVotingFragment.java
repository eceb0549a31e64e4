/*
 * Shows one candidate and takes a vote by dragging an arrow: the yes arrow moves right until it
 * reaches the no arrow's X, and the no arrow moves left until it passes X 0. onTouch tracks the
 * drag, sizes a background strip behind the dragged arrow through updateBgLayout, and records the
 * outcome in swipeState. On release, submitVote either sends a yes vote through
 * MainActivity.requestAir or stores a no vote and shows the voted screen; otherwise resetSwipe
 * restores the resting layout. The setters must run before the view exists, because onCreateView
 * reads candidate and submitVote reads event and both flags.
 */
package com.norbeto.android.hirustar.voting;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.norbeto.android.hirustar.App;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.activities.MainActivity;
import com.norbeto.android.hirustar.model.Record;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.DialogHelper;
import com.norbeto.android.hirustar.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One listener serves both arrows; onTouch tells them apart by comparing the touched view with
 * yesArrow and noArrow.
 */
public class NowVotingFragment extends Fragment implements View.OnTouchListener {

    private App app;

    private MainActivity mainActivity;

    private CircleImageView photoView;
    private TextView numberText;
    private TextView nameText;
    private TextView locationText;
    private TextView yesText;
    private TextView noText;
    private ImageView yesBg;
    private ImageView noBg;
    private ImageView yesArrow;
    private ImageView noArrow;

    private LottieAnimationView animationView;

    /**
     * Prefix of the key stored when a vote is recorded; with the default "" the key is the
     * candidate id alone.
     */
    private String event = "";
    /**
     * Set through setVoted and set to true by submitVote once a vote is sent or recorded.
     */
    private boolean isVoted;

    private Record candidate;
    /**
     * submitVote acts only when both this and isOnBoarded are true.
     */
    private boolean isEligible;
    private boolean isOnBoarded;
    /**
     * 0 means no confirmed drag, 1 means the yes arrow reached the far arrow, and 2 means the no
     * arrow passed the left edge; only the last MOVE before release decides.
     */
    private int swipeState = 0;

    /**
     * Pixel widths of the two background strips; updateBgLayout applies them and resetSwipe zeroes
     * them.
     */
    private int noBgWidth = 0;
    private int yesBgWidth = 0;

    /**
     * Captured on ACTION_DOWN: the finger's raw screen X, the opposite arrow's X (the yes arrow's
     * finish line) and the dragged arrow's own X.
     */
    private float touchStartX = 0;
    private float otherArrowX = 0;
    private float dragStartX = 0;
    public void setCandidate(Record candidate) {
        this.candidate = candidate;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }

    public void setOnBoarded(boolean isOnBoarded) {
        this.isOnBoarded = isOnBoarded;
    }

    public void setVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    /**
     * Binds the candidate card and both arrows and loads the background for the user's language.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        try {
            app = (App) getActivity().getApplication();
            mainActivity = (MainActivity) getActivity();

            view = inflater.inflate(R.layout.fragment_now_voting, container, false);

            // Opens the fixed portal address with ACTION_VIEW; any exception, such as no app to
            // handle the link, is swallowed.
            view.findViewById(R.id.ivRisingStar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.voting-portal.example"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

            final ImageView backgroundView = view.findViewById(R.id.ivBackground);

            // "si" is compared ignoring case, and every other language gets the English image; a
            // failure here only leaves the background empty.
            try {
                if (app.getUserPrefs().getLanguage().equalsIgnoreCase("si")) {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageVoteSi(), backgroundView);
                } else {
                    ImageLoader.getInstance().displayImage(app.getUserPrefs().getImageVoteEn(), backgroundView);
                }
            } catch (Exception e) {
            }

            animationView = view.findViewById(R.id.animationView);
            photoView = view.findViewById(R.id.civPhoto);
            numberText = view.findViewById(R.id.tvNumber);
            nameText = view.findViewById(R.id.tvName);
            locationText = view.findViewById(R.id.tvLocation);

            yesArrow = view.findViewById(R.id.ivYesArrow);
            // Only the arrows receive touch; the background strips and labels are moved and
            // resized by code.
            yesArrow.setOnTouchListener(this);
            noArrow = view.findViewById(R.id.ivNoArrow);
            noArrow.setOnTouchListener(this);

            yesBg = view.findViewById(R.id.ivYesBg);
            noBg = view.findViewById(R.id.ivNoBg);
            yesText = view.findViewById(R.id.tvYes);
            noText = view.findViewById(R.id.tvNo);

            // candidate must be set through setCandidate first, because a null candidate throws
            // here and skips the rest of the binding.
            ImageLoader.getInstance().displayImage(candidate.getProfileImage(), photoView);

            // Pads one-digit indexes, so 7 shows as "07" while 10 shows as "10".
            numberText.setText(candidate.getIndex() < 10 ? "0" + String.valueOf(candidate.getIndex()) : String.valueOf(candidate.getIndex()));
            nameText.setText(candidate.getName());
            locationText.setText(candidate.getLocation());

        } catch (Exception e) {
            // A setup failure is printed, and the view inflated so far is still returned; if
            // inflation itself fails, the result is null.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Re-runs onResume when a pager page becomes visible while already resumed; onResume here only
     * calls super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {

        // YES!!!
        if (view == yesArrow) {
            // Returning true for DOWN makes this arrow the target for the rest of the gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //finger touches the YES button
                touchStartX = motionEvent.getRawX();
                // The no arrow's X at touch time is the yes drag's finish line.
                otherArrowX = noArrow.getX();
                dragStartX = yesArrow.getX();

                //fade "No!!!"s arrow & bg
                noBg.animate().setDuration(50).alpha(0f);
                noArrow.animate().setDuration(50).alpha(0f);
                //show "YES!!!" on the other side
                yesText.setText("");
                // The label moves to the target side, so the user sees YES where the arrow must
                // go.
                noText.setText(getString(R.string.yes));

                return true;
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                //finger drags the YES button
                float swipeDiff = motionEvent.getRawX() - touchStartX;
                float nextX = dragStartX + swipeDiff;

                // Left of 0 the arrow is pinned at 0. At or past the finish line it is pinned
                // there and the yes animation starts, for example nextX 620 gives 600 and
                // swipeState 1.
                if (nextX >= 0) {
                    if (nextX < otherArrowX) {
                        yesArrow.setX(nextX);
                        swipeState = 0;
                    } else {
                        //confirmed
                        swipeState = 1;
                        // This runs on each MOVE event at or past the finish line, not only on the
                        // first one.
                        loadYesAnimation();
                        yesArrow.setX(otherArrowX);
                    }
                } else {
                    yesArrow.setX(0);
                }

                // The strip appears only once the arrow is more than 10 px from the left.
                if (nextX > 10) {
                    yesBg.setVisibility(View.VISIBLE);
                } else {
                    yesBg.setVisibility(View.INVISIBLE);
                }

                //move left bg by yes arrow
                yesBgWidth = (int) yesArrow.getX() + NetworkUtils.dpToPx(getActivity(), 16);
                // The strip ends dpToPx(16) past the arrow's left edge, so an arrow at 250 gives
                // 250 plus that margin.
                updateBgLayout();
            }

            // Submits only if the last MOVE left swipeState positive. Otherwise, or when the
            // gesture is cancelled, the arrow glides back.
            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                swipeState = 0;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                //touch is released
                if (swipeState > 0) {
                    //confirmed
                    submitVote();
                } else {
                    //not confirmed
                    resetSwipe(view);
                }
                return true;
            }

            // MOVE events also reach here and return false, after the position and strip are
            // updated.
            return false;

            //NO!!!
        } else if (view == noArrow) {
            // Mirror of the yes drag, but the no arrow travels left and its finish line is X 0.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //finger touches the NO button
                touchStartX = motionEvent.getRawX();
                otherArrowX = yesArrow.getX();
                dragStartX = noArrow.getX();

                //fade "YES!!!"s arrow & bg
                yesBg.animate().setDuration(50).alpha(0f);
                yesArrow.animate().setDuration(50).alpha(0f);
                //change the button text to "NO!!!"

                yesText.setText(getString(R.string.no));
                noText.setText("");

                return true;
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                //finger drags the NO button
                float swipeDiff = motionEvent.getRawX() - touchStartX;
                // Example: the arrow starts at 600 and the finger moves 200 px left, so nextX is
                // 400 and the arrow follows with swipeState 0.
                float nextX = dragStartX + swipeDiff;

                // A drag to the right is clamped at the start position. Going below 0 pins the
                // arrow at 0, sets swipeState 2 and starts the no animation on each such MOVE.
                if (nextX <= dragStartX) {
                    if (nextX >= 0) {
                        swipeState = 0;
                        noArrow.setX(nextX);
                    } else {
                        swipeState = 2;
                        loadNoAnimation();
                        noArrow.setX(0);
                    }
                } else {
                    noArrow.setX(dragStartX);
                }

                //move right bg by no arrow
                noBgWidth = (int) (dragStartX - noArrow.getX() + NetworkUtils.dpToPx(getActivity(), 16));
                // The strip grows from the right edge by the distance travelled, so moving from
                // 600 to 400 gives 200 plus dpToPx(16).
                updateBgLayout();
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                swipeState = 0;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                //touch is released
                if (swipeState > 0) {
                    //confirmed
                    submitVote();
                } else {
                    //not confirmed
                    resetSwipe(view);
                }
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Undoes everything a DOWN and the MOVEs changed: both labels, the faded alphas, the dragged
     * arrow's offset, the animation and the strips.
     */
    private void resetSwipe(View view) {
        noBgWidth = 0;
        yesBgWidth = 0;
        yesText.setText(getString(R.string.yes));
        noText.setText(getString(R.string.no));

        //reset yes!!!
        yesBg.animate().setDuration(50).alpha(1f);
        yesArrow.animate().setDuration(50).alpha(1f);
        //reset no!!!
        noBg.animate().setDuration(50).alpha(1f);
        noArrow.animate().setDuration(50).alpha(1f);

        //glide back to the start position
        view.animate().setDuration(150).translationX(0f);

        // The glide above works because setX only changes translationX, so animating it to 0
        // returns the arrow to its laid-out spot.
        animationView.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
        animationView.clearAnimation();

        // The strips shrink over 150 ms from their current widths rather than snapping to the
        // zeroed fields.
        collapseBgs();
    }

    /**
     * The asset folder is set before loading, so the composition's images resolve from the yes
     * set.
     */
    private void loadYesAnimation() {
        animationView.setImageAssetsFolder("animyes/images");
        // Loads asynchronously; the animation appears only when the callback runs.
        LottieComposition.Factory.fromAssetFileName(getContext(), "animyes/data.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                // A composition that fails to load leaves the animation view hidden.
                if (composition == null) {
                    return;
                }

                animationView.setComposition(composition);
                // It loops until resetSwipe cancels and hides it.
                animationView.loop(true);
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
            }
        });
    }

    /**
     * Same as loadYesAnimation but with the no asset set.
     */
    private void loadNoAnimation() {
        animationView.setImageAssetsFolder("animno/images");
        LottieComposition.Factory.fromAssetFileName(getContext(), "animno/data.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                if (composition == null) {
                    return;
                }

                animationView.setComposition(composition);
                animationView.loop(true);
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();

            }
        });
    }

    /**
     * Does nothing unless both isEligible and isOnBoarded are set. Offline, it shows a retry
     * dialog whose retry calls app.verifyUser. isVoted is set in both branches before any result
     * code arrives.
     */
    private void submitVote() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (isEligible && isOnBoarded) {
                // 1 comes only from the yes drag, so any other positive state (2) falls to the no
                // branch.
                if (swipeState == 1) {
                    //yes
                    mainActivity.showProgress();
                    // The progress indicator shown here is hidden only on a non-202 result.
                    mainActivity.requestAir(new App.AirListener() {
                        @Override
                        public void onAirCode(int code) {
                            // Only 202 counts as accepted. The vote key is stored and, 500 ms
                            // later, the socket manager is asked for the current event, while the
                            // progress stays up.
                            if (code == 202) {
                                // The stored key is the event followed by the candidate id.
                                new AppPreferences(getActivity()).setVoteNoId(event + candidate.getId());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        app.getSocketManager().requestCurrentEvent();
                                    }
                                }, 500);
                            } else {
                                // On any other code the progress is hidden and nothing is stored.
                                mainActivity.hideProgress();
                            }
                        }
                    });
                } else {
                    //no
                    new AppPreferences(getActivity()).setVoteNoId(event + candidate.getId());
                    mainActivity.showVotedScreen();
                }

                isVoted = true;
            }
        } else {
            DialogHelper.showErrorWithRetry(
                    getActivity(),
                    getString(R.string.msg_toast_no_internet),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.verifyUser();
                        }
                    }
            );
        }
    }

    /**
     * New params on each call replace the views' layout rules with only the ones below: the yes
     * strip keeps the default left alignment, and the no strip is pinned right so it grows
     * leftward.
     */
    private void updateBgLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(yesBgWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        yesBg.setLayoutParams(params);

        RelativeLayout.LayoutParams noBgParams = new RelativeLayout.LayoutParams(noBgWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        noBgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        noBg.setLayoutParams(noBgParams);
    }

    /**
     * Each strip gets its own animator that shrinks the laid-out width to 0 over 150 ms.
     */
    private void collapseBgs() {
        ValueAnimator animatorLeft = ValueAnimator.ofObject(new WidthEvaluator(yesBg), yesBg.getWidth(), 0);
        animatorLeft.setDuration(150);
        animatorLeft.start();

        ValueAnimator animatorRight = ValueAnimator.ofObject(new WidthEvaluator(noBg), noBg.getWidth(), 0);
        animatorRight.setDuration(150);
        animatorRight.start();
    }

    /**
     * Uses the interpolated integer as a layout width, resizing its view on every animation frame.
     */
    private class WidthEvaluator extends IntEvaluator {

        private View view;

        WidthEvaluator(View view) {
            this.view = view;
        }

        /**
         * Example: from 282 to 0 at fraction 0.5 this gives 141, which is written to the view's
         * width before it is returned.
         */
        @Override
        public Integer evaluate(float v, Integer start, Integer end) {
            int val = super.evaluate(v, start, end);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = val;
            view.setLayoutParams(params);

            return val;
        }
    }
}
