package com.dranotra.dell.brz002.activity.userlogin;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void comesUp() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.et_pwd)).getHint().toString());
    }
}
