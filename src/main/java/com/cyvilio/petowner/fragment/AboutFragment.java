/*
 * Inflates an about screen whose link rows all share one click listener; the listener maps the
 * clicked view's id to a URL constant and opens it with an ACTION_VIEW intent, so the system picks
 * the app that handles it. A version row is shown or hidden once, when the view is created,
 * according to a flag read from DataManager.
 */
package com.cyvilio.petowner.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cyvilio.petowner.R;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.network.Urls;

public class AboutFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, container, false);

        // Every link row uses the same listener, so a new link needs both a registration here and
        // a matching case in the listener's switch.
        view.findViewById(R.id.website).setOnClickListener(listener);
        view.findViewById(R.id.shop).setOnClickListener(listener);
        view.findViewById(R.id.blog).setOnClickListener(listener);
        view.findViewById(R.id.facebook).setOnClickListener(listener);
        view.findViewById(R.id.instagram).setOnClickListener(listener);
        view.findViewById(R.id.twitter).setOnClickListener(listener);
        view.findViewById(R.id.eula).setOnClickListener(listener);

        View versionLayout = view.findViewById(R.id.versionLayout);
        // getShowVersion returns a boxed Boolean, so the null check must come first, because
        // unboxing null would throw. A missing flag hides the row exactly as false does.
        if (DataManager.getInstance().getShowVersion() != null && DataManager.getInstance().getShowVersion()) {
            versionLayout.setVisibility(View.VISIBLE);
        } else {
            versionLayout.setVisibility(View.GONE);
        }

        return view;
    }

    //region Listeners
    private View.OnClickListener listener = view -> {

        // The uri stays null for any id without a case, so a click from an unlisted view opens
        // nothing.
        String uri = null;

        switch (view.getId()) {
            case R.id.website: {
                uri = Urls.About.CYVILIO_WEBSITE;
                break;
            }
            case R.id.shop: {
                uri = Urls.About.CYVILIO_SHOP;
                break;

            }
            case R.id.blog: {
                uri = Urls.About.CYVILIO_BLOG;
                break;
            }
            case R.id.facebook: {
                uri = Urls.About.CYVILIO_FACEBOOK;
                break;
            }
            case R.id.instagram: {
                uri = Urls.About.CYVILIO_INSTAGRAM;
                break;
            }
            case R.id.twitter: {
                uri = Urls.About.CYVILIO_TWITTER;
                break;
            }
            case R.id.eula: {
                uri = Urls.About.CYVILIO_EULA;
                break;
            }
        }

        // The null guard keeps Uri.parse and startActivity from running when no case matched.
        if (uri != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uri));
            startActivity(i);
        }
    };
    //endregion

}
