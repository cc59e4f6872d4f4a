package app.nav;

import com.google.android.material.navigation.i_2;

/**
 * 导航重复选中监听接口
 */
public interface NavReselectListener extends i_2 {
    
}
