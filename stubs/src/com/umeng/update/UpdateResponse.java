// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse), which Maven Central does not serve.
package com.umeng.update;

/**
 * The update that a check found. The stand-in service never finds one, so it hands no instance out.
 */
public class UpdateResponse {
}
