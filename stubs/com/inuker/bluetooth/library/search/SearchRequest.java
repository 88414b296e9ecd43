// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), written from the app's calls: a search of times rounds of duration ms each.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public int duration;
    public int times;

    public static class Builder {
        private final SearchRequest mRequest = new SearchRequest();

        public Builder searchBluetoothLeDevice(int duration, int times) {
            // A second call replaces the first; BluetoothKit's builder appends tasks.
            mRequest.duration = duration;
            mRequest.times = times;
            return this;
        }

        public SearchRequest build() {
            return mRequest;
        }
    }
}
