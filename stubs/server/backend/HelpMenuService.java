package backend;

import org.json.JSONArray;

/** helpMenuService/*: the help menus of a user type. */
class HelpMenuService {
    static void register(final Backend backend) {
        backend.route("helpMenuService/getHelpMenuList", (p, id) -> {
            JSONArray menus = backend.db.optJSONArray("helpMenus"), list = new JSONArray();
            for (int i = 0; i < menus.length(); i++) {
                if (("," + menus.getJSONObject(i).optString("userTypes") + ",").contains("," + p.getOrDefault("userType", "") + ",")) {
                    list.put(menus.getJSONObject(i));
                }
            }
            return Backend.ok("").put("list", list);
        });
    }
}
