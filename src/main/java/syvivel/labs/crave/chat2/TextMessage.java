/*
 * A plain Message2 with no extra fields: the map constructor loads only the base keys, and the
 * three hooks add nothing.
 */
package syvivel.labs.crave.chat2;

import java.util.HashMap;

import org.json.JSONObject;

import syvivel.labs.crave.AppConfig;

public class TextMessage extends Message2 {

  public TextMessage() {
  }

  public TextMessage(final HashMap<String, Object> data) {
    super(data);
  }

  @Override
  protected void onParseJson(final JSONObject json, final HashMap<String, Object> data) {
  }

  @Override
  protected void onLoad(final HashMap<String, Object> data) {
  }

  @Override
  protected void onPopulate(final AppConfig config, final HashMap<String, Object> map) {
  }
}
