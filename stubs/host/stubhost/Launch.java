// Host stand-in for the phone's launcher: starts the app as a tap on its icon does (start.sh runs it with
// JUnit under Robolectric) and prints what each screen shows as the app moves from screen to screen.
package stubhost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() {
        Phone.start();
        Screens screens = new Screens();
        screens.launch();
        String shown = "";
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 5000) {
            String now = Screens.describe(screens.top());
            if (!now.equals(shown)) {
                System.out.println("[screen] " + now);
                shown = now;
                quietSince = System.currentTimeMillis();
            }
            screens.run(200);
        }
        screens.closeAll();
    }
}
