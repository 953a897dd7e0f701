// Stand-in for the Baidu Frontia SDK: FrontiaApplication, the application class it asks apps to extend;
// it adds nothing to android.app.Application here.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
