/*
 * Models a JSON-RPC 2.0 notification whose params type depends on its method name, and turns JSON
 * text into the matching generic type. Incoming text is parsed twice: first with org.json only to
 * read "method", which the nested enum maps to a Gson TypeToken, then by Gson with that token so
 * params land in the right notification class. Outgoing objects, and toString, go through Gson
 * serialization of the whole object.
 */
package com.dorvedor.mon.bluetooth.rpc.notification;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorvedor.mon.ipc.rmon.RmonSubscriptionNotification;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRpc<T extends Serializable> {

  /**
   * Fixes the protocol version at "2.0"; params may be null, which is what the one-argument form
   * passes.
   */
  public NotificationRpc(String method, T params) {
    jsonRpc = "2.0";
    this.method = method;
    this.params = params;
  }

  public NotificationRpc(String method) {
    this(method, null);
  }

  /**
   * Returns null for null or empty input, or for a method with no known params type. Throws JSONException if the text is not a JSON object or
   * has no "method" string.
   */
  public static NotificationRpc fromJson(String jsonRpcString) throws JSONException {
    if (jsonRpcString == null || jsonRpcString.length() == 0) {
      return null;
    }

    Gson gson = GsonFactory.createGson();
    Type type = NotificationRpcParamType.findType(jsonRpcString);
    if (type == null) {
      return null;
    }
    // The TypeToken keeps the generic argument, so for "EventNotification" params decode as a
    // SubscriptionNotification rather than as a generic map.
    return gson.fromJson(jsonRpcString, type);
  }

  /**
   * False for any other params type, null included; for subscription events both error checks are
   * delegated to a wrapper built from the subscription id and this params object.
   */
  public boolean isFgErrorNotificationWithValue() {
    if (params instanceof SubscriptionNotification) {
      SubscriptionNotification subscriptionNotification = (SubscriptionNotification) params;
      final RmonSubscriptionNotification notification = new RmonSubscriptionNotification(subscriptionNotification.getSubscriptionId(),
                                                                                         subscriptionNotification);
      return notification.isError() && !notification.hasNoError();
    }

    return false;
  }

  /**
   * Each constant pairs a wire method name with the full generic type to decode it into; heartbeat
   * and unreliable-transport notifications carry a plain string as params.
   */
  public enum NotificationRpcParamType {
    LOGGED_DATA("LoggedData", new TypeToken<NotificationRpc<GetLoggedDataNotification>>() {}.getType()),
    HEART_BEAT("HeartBeat", new TypeToken<NotificationRpc<String>>() {}.getType()),
    SUBSCRIBED_EVENT("EventNotification", new TypeToken<NotificationRpc<SubscriptionNotification>>() {}.getType()),
    STREAM_DATA("StreamData", new TypeToken<NotificationRpc<StreamDataNotification>>() {}.getType()),
    ERASE_DATA("EraseComplete", new TypeToken<NotificationRpc<EraseDataNotification>>() {}.getType()),
    UNRELIABLE_TRANSPORT("NotifyUnreliableTransport", new TypeToken<NotificationRpc<String>>() {}.getType());

    /**
     * Static, so it is built once after all constants exist, keyed through getMethod.
     */
    private static final Map<String, NotificationRpcParamType> byMethod = EnumUtil.mapByValueMethod(NotificationRpcParamType.class, "getMethod");
    final String method;
    final Type  type;

    NotificationRpcParamType(String method, Type type) {
      this.method = method;
      this.type = type;
    }

    public final String getMethod() {
      return method;
    }
    public final Type getType() { return type; }

    public static Type fromMethod(String method) {
      NotificationRpcParamType notificationType = byMethod.get(method);

      // An unknown method is logged under the RPC category and yields null, which fromJson passes
      // on as its own null result.
      if (notificationType == null) {
        AppLogger.logEvent(AppLogger.LogCategory.RPC, "Error!! NotificationRpc: No Notification type found for method: " + method);
        return null;
      }
      return notificationType.getType();
    }

    public static Type findType(String jsonRpcString) throws JSONException {
      final JSONObject jsonObject = new JSONObject(jsonRpcString);
      final String method = jsonObject.getString("method");

      return fromMethod(method);
    }

  }

  /**
   * Serialized under the lowercase name "jsonrpc", as JSON-RPC expects.
   */
  @SerializedName("jsonrpc")
  private final String jsonRpc;

  private final String method;

  private T params;

  public String getJsonRpc() {
    return "2.0";
  }

  public String getMethod() {
    return method;
  }

  public T getParams() {
    return params;
  }

  @Override
  public String toString() {
    return toJson();
  }

  /**
   * Makes a new Gson from the factory on each call.
   */
  public String toJson() {
    final Gson gson = GsonFactory.createGson();
    return gson.toJson(this);
  }
}
