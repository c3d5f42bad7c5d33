// Host piece: Robolectric can't launch an embedded activity through ActivityThread.startActivityNow, so this starts a tab's activity as Android's LocalActivityManager does in single mode: created and resumed as a child of the group (the tab shown before is paused, and a tab shown again is resumed), its window handed back for the tab host to show, and found again by its id.
package standin;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {

	@RealObject
	private LocalActivityManager manager;

	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = started.get(id);
		if (resumed != null && resumed != child) {
			resumed.pause();
		}
		if (child == null) {
			Activity group = ReflectionHelpers.getField(manager, "mParent");
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			// This is set only after create and resume, so getParent() is null in the child's
			// onCreate, unlike Android, which attaches the parent first.
			ReflectionHelpers.setField(Activity.class, child.get(), "mParent", group);
			started.put(id, child);
		} else if (resumed != child) {
			child.resume();
		}
		resumed = child;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = started.get(id);
		return child == null ? null : child.get();
	}
}
