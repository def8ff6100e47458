/*
 * Chooses which Wi-Fi and Bluetooth networks get a bubble. Wi-Fi gets up to reqL1 slots and
 * Bluetooth up to reqL2, and Bluetooth can take Wi-Fi slots left unused. When Bluetooth leaves
 * slots free, extra Wi-Fi networks fill them. The working counts are kept in the lag and L1Ex
 * fields inherited from AppConstants.
 */
package com.synenix.wifindwallpaper.utils;

import com.synenix.wifindwallpaper.model.NetworkDetails;

import java.util.ArrayList;
import java.util.List;

public class BubbleRestriction extends AppConstants {

    private static List<NetworkDetails> collectBubbles = new ArrayList<NetworkDetails>();

    public static List<NetworkDetails> doBubbleRestriction(List<NetworkDetails> _wifiList, List<NetworkDetails> _btList) {

        // The same static list is returned on every call and cleared here, so a caller's earlier
        // result is emptied too. The Wi-Fi excess of an earlier call is cleared with it.
        collectBubbles.clear();
        L1Ex = 0;


        try {
            if (!_wifiList.isEmpty()) {
                lag = reqL1;
                if (_wifiList.size() > reqL1) {
                    for (int i = 0; i < reqL1; i++) {
                        collectBubbles.add((_wifiList.get(i)));
                    }

                    L1Ex = _wifiList.size() - reqL1;
                    lag = 0;

                } else {
                    collectBubbles.addAll(_wifiList);
                    lag = lag - _wifiList.size();
                }
            } else {

                lag = reqL1;
            }

            if (!_btList.isEmpty()) {
                if (_btList.size() <= reqL2) {
                    collectBubbles.addAll(_btList);
                    lag = lag + (reqL2 - _btList.size());
                } else {
                    // Bluetooth takes its own slots plus the Wi-Fi slots left over. For example,
                    // with 3 Wi-Fi and 7 Bluetooth networks, lag is 5-3=2, so 4+2=6 Bluetooth
                    // bubbles are added, for 9 in all.
                    for (int i = 0; i < reqL2 + lag; i++) {
                        collectBubbles.add(_btList.get(i));
                    }
                }

                // Leftover Wi-Fi fills freed Bluetooth slots. For example, with 7 Wi-Fi and 2
                // Bluetooth networks, L1Ex is 2 and lag becomes 2, so the sixth and seventh Wi-Fi
                // networks are added, and the loop stops when the size reaches 5+4=9.
                if (lag != 0 && L1Ex != 0) {
                    for (int i = 1; i <= L1Ex; i++) {
                        collectBubbles.add(_wifiList.get(reqL1 + i - 1));
                        lag = lag - i;
                        if (collectBubbles.size() == reqL1 + reqL2) break;
                    }
                }
            } else {
                lag = lag + reqL2;
            }


        } catch (Exception e) {

            // The exception is printed and the bubbles gathered so far are returned.
            System.err.println(e);

        }


        return collectBubbles;

    }
}
