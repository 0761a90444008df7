/*
 * Holds a stream-data notification and supplies a Gson deserializer for its sample entries. Each
 * entry arrives as a one-key JSON object whose key names the stream type and whose value is an
 * array of numbers, and the deserializer turns it into a StreamValues pair. The deserializer only
 * takes effect where it is registered with the Gson that reads this class.
 */
package com.dorvedor.mon.bluetooth.rpc.notification;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorvedor.mon.bluetooth.rpc.enums.StreamType;

import java.io.Serializable;
import java.lang.reflect.Type;

public class StreamDataNotification implements Serializable {
  public static class StreamValues implements Serializable {
    private StreamType type;
    private float[]    values;

    public StreamValues(StreamType type, float[] values) {
      this.type = type;
      this.values = values;
    }

    public StreamType getType() {
      return type;
    }

    public float[] getValues() {
      return values;
    }
  }

  private int        streamId;
  private StreamType streamType;
  private String     startTime;
  private int        intervalMs;
  private StreamValues[] data;

  public StreamValues[] getData() {
    return data;
  }

  public static JsonDeserializer<StreamValues> getDeserializer() {
    return new JsonDeserializer<StreamValues>() {
      @Override
      public StreamValues deserialize(JsonElement jsonElement,
                                                Type type,
                                                JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Any failure inside, such as a non-object element, a key with no array or a non-numeric
        // element, is rethrown as JsonParseException carrying the raw element text.
        try {
          // Takes the text between the first two double quotes, which is the first key when the
          // element is an object; for {"K":[1,2.5]} that gives K, and the loop below yields values
          // [1.0, 2.5].
          String typeKey = jsonElement.toString().split("\"")[1];
          StreamType streamType = new Gson().fromJson(typeKey, StreamType.class);
          JsonArray jsonRpcArray = (JsonArray)(jsonElement.getAsJsonObject().get(typeKey));

          float[] values = new float[jsonRpcArray.size()];
          for (int j = 0; j < jsonRpcArray.size(); j++) {
            values[j] = jsonRpcArray.get(j).getAsFloat();
          }

          return new StreamValues(streamType, values);
        } catch (Exception e) {
          // For parsing problems throw a JsonParseException
          throw new JsonParseException("Unparseable StreamValue: \"" + jsonElement.toString(), e);
        }
      }
    };
  }
}
