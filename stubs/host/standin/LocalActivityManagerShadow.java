// Host piece: Robolectric can't launch an embedded activity through ActivityThread.startActivityNow, so this starts a tab's activity as Android's LocalActivityManager does: created and resumed as a child of the group, its window handed back for the tab host to show, and found again by its id.
package standin;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager manager;

	private final Map<String, Activity> started = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity child = started.get(id);
		if (child == null) {
			Activity group = ReflectionHelpers.getField(manager, "mParent");
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
			ReflectionHelpers.setField(Activity.class, child, "mParent", group);
			started.put(id, child);
		}
		return child.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.get(id);
	}
}
