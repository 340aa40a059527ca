// Stand-in for the support library's AppCompatActivity: the same base as c.
package android.support.v7.app;

public class AppCompatActivity extends c {
}
