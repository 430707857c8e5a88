/*
 * Last guidance page: inflates guidance_third and wires its enter button to open LoginActivity and
 * then close the hosting activity.
 */
package app.common.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixbeto.DTabSpec.LoginActivity;
import com.tianyou.jindu.R;

/**
 * 最后一页引导页: 进入登录
 */
public class GuidanceThirdFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guidance_third, container, false);
        view.findViewById(R.id.btn_guidance_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the host after starting LoginActivity takes the guidance screens off
                // the back stack, so pressing back on the login screen does not return here.
                getActivity().finish();
            }
        });
        return view;
    }
}
