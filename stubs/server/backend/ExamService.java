package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** examService/*: exams to take, my exam results and the game/battle/practice records. */
class ExamService {
    static void register(final Backend backend) {
        backend.route("examService/getExamList", (p, id) -> {
            JSONArray exams = backend.rows("exams", "type", p.get("type")), list = new JSONArray();
            for (int i = 0; i < exams.length(); i++) {
                JSONObject exam = exams.getJSONObject(i);
                boolean done = backend.rows("examRecords", "userId", p.getOrDefault("userId", "-"), "bankId", exam.optString("id")).length() > 0;
                list.put(new JSONObject(exam.toString()).put("bankDiff", done ? 1 : 0));
            }
            return Backend.ok("").put("list", Backend.page(list, p));
        });
        backend.route("examService/getMyExamList", (p, id) -> {
            JSONArray records = Backend.newestFirst(backend.rows("examRecords", "userId", p.getOrDefault("userId", "-"), "type", p.get("type")), "commitTime");
            JSONArray list = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                JSONObject exam = backend.find("exams", "id", record.optString("bankId"));
                list.put(new JSONObject().put("bankName", exam == null ? "" : exam.optString("bankName"))
                        .put("commitTimeStr", record.optString("duration")).put("examRecord", record));
            }
            return Backend.ok("").put("list", Backend.page(list, p));
        });
        backend.route("examService/getRecordList", (p, id) -> Backend.ok("").put("list", Backend.page(Backend.newestFirst(
                backend.rows("records", "userId", p.getOrDefault("userId", "-"), "objectType", p.get("objectType")), "commitTime"), p)));
    }
}
