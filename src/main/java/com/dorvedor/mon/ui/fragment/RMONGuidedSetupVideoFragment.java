/*
 * Plays a looping setup video from the app's raw resources, named by the Guide passed in, above
 * the guide's description text. Playback follows the fragment's user-visible hint. It starts when
 * the page becomes visible or resumes while visible, and it pauses when the page is hidden.
 */
package com.dorvedor.mon.ui.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.model.Guide;
import com.dorvedor.mon.utils.tools.RMONTools;

public class RMONGuidedSetupVideoFragment extends Fragment {

    private static final String ARG_GUIDE = "arg_guide";

    private Guide guide;
    private VideoView videoView;

    public static RMONGuidedSetupVideoFragment newInstance(Guide guide) {
        RMONGuidedSetupVideoFragment fragment = new RMONGuidedSetupVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GUIDE, guide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!videoView.isPlaying() && getUserVisibleHint()) {
            videoView.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.guide = (Guide) getArguments().getSerializable(ARG_GUIDE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_video, container, false);
        mapGUI(view);
        return view;
    }

    private void mapGUI(View view) {
        TextView title = (TextView) view.findViewById(R.id.guide_video_text);
        title.setText(RMONTools.getStringByName(getContext(), guide.getDescription()));

        videoView = (VideoView) view.findViewById(R.id.guide_video_src);
        // Builds an android.resource URI in the form package/raw/media, so guide.getMedia must
        // name a raw resource.
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/" + guide.getMedia());
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the MediaPlayer once it is prepared, so the clip repeats until
                // it is paused.
                mp.setLooping(true);
            }
        });

        if (getUserVisibleHint()) {
            videoView.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onCreateView has created the video view. In that case there
        // is nothing to control yet, and onCreateView checks the hint itself.
        if (videoView == null) {
            return;
        }

        if (isVisibleToUser) {
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        } else {
            // Pauses rather than stops, so when the page becomes visible again start continues
            // from the current position.
            videoView.pause();
        }
    }
}
