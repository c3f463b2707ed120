/*
 * Startup task that sets up the media player SDK. It turns the SDK's debug mode on, initializes it
 * with the application instance and two string arguments, and then installs a log listener. The
 * listener routes each SDK log level to the MokaLog method of the same level, so player log lines
 * end up in the app's own log output.
 */
package com.tencent.moka.init.tasks;

import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.init.InitTask;
import com.tencent.moka.mediaplayer.api.MediaPlayerApi2;
import com.tencent.moka.utils.MokaLog;

public class MediaPlayerInitTask extends InitTask {
    public MediaPlayerInitTask(int group, int stage){
        super(group, stage);
    }

    @Override
    protected void execute() {
        //播放器初始化
        //打开debug模式
        MediaPlayerApi2.setDebugMode(true);
        MediaPlayerApi2.init(MokaApplication.getInstance(),
                "dMexOF20YFlbsyWa6I5HtYKGe2YpgimN/kNfKroQUtnwgXySdn6aepKS0omiyPUOHdxBQtAmeirfnpaCYVxjciv/8VwxrECGWaKVoDdmLEqozXEuay7k7K3bTbnHD7c480cXqp6S4xQw1rgIUghY/xGyOLbMR4nVFpIEMg+govCNiWC5kayQlYqu0Bny4P6kAcB4LcZXV+fgQ7VJrWZzayxyjZPO3IllT+nHUITSVucyL2hwAXIq6in4KyxqYf0TQF4NiR3RDyZdmpvPtwmCDpD3IpX0QPKZpL9eXUZAnUZEaEn/C3WwDZu1dbKf11G4u9lChPIiMUcHuPaUfpl5JA==",
                "");

        // 播放器日志配置
        MediaPlayerApi2.setLogListener(new MediaPlayerApi2.LogListener() {

            // Every listener method passes the tag and message through unchanged and returns 0.
            @Override
            public int warning(String s, String s1) {
                MokaLog.warning(s, s1);
                return 0;
            }

            @Override
            public int error(String s, String s1) {
                MokaLog.error(s, s1);
                return 0;
            }

            @Override
            public int debug(String s, String s1) {
                MokaLog.debug(s, s1);
                return 0;
            }

            @Override
            public int info(String s, String s1) {
                MokaLog.info(s, s1);
                return 0;
            }

            @Override
            public int verbose(String s, String s1) {
                MokaLog.verbose(s, s1);
                return 0;
            }
        });
    }
}
