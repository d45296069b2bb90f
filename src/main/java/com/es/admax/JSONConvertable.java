/*
 * Contract for objects that can render themselves as a JSONObject.
 */
package com.es.admax;

import org.json.JSONObject;

public interface JSONConvertable {
	JSONObject toJSON();
}
