// Stand-in for wtlogin (oicq.wlogin_sdk): the signatures a login or a refresh hands out, by ticket type.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo {
    public byte[] _reserveData;
    public List<String> _domains = new ArrayList<>();
    final Map<Integer, Ticket> tickets = new HashMap<>();
}
