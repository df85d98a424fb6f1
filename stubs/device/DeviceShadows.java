/*
 * Part of the device stand-in: registers ShadowRskApi with Robolectric and has it call the
 * shadow's @Resetter between tests, as Robolectric's annotation processor would generate.
 */
package device;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class DeviceShadows implements ShadowProvider {

	@Override
	public void reset(ClassTracker classTracker) {
		ShadowRskApi.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[] {"com.jallelin.api"};
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return List.of(Map.entry("com.jallelin.api.RskApi", "device.ShadowRskApi"));
	}
}
