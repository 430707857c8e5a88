/*
 * Supplies the first guidance page by inflating the guidance_first layout without attaching it to
 * the container; it keeps no state and sets no listeners.
 */
package app.common.guidance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tianyou.jindu.R;

/**
 * 引导页
 */
public class GuidanceFirstFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guidance_first, container, false);
    }
}
