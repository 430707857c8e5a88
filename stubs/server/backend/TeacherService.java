package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** teacherService/*: a teacher's classes with their students (frozen accounts left out). */
class TeacherService {
    static void register(final Backend backend) {
        backend.route("teacherService/getTeacher", (p, id) -> {
            JSONObject teacher = backend.find("users", "id", p.getOrDefault("userId", ""));
            if (teacher == null || !"5".equals(teacher.optString("userType"))) return Backend.fail("该用户不是教师");
            JSONArray classes = backend.rows("classes", "teacherId", teacher.optString("id")), classList = new JSONArray();
            for (int i = 0; i < classes.length(); i++) {
                JSONObject aClass = classes.getJSONObject(i);
                JSONArray students = backend.rows("users", "classId", aClass.optString("id")), studentList = new JSONArray();
                for (int s = 0; s < students.length(); s++) {
                    JSONObject student = students.getJSONObject(s);
                    if (student.optBoolean("frozen")) continue;
                    JSONObject credit = backend.find("credits", "userId", student.optString("id"));
                    // the app reads the course, exam and resource credits from email, createUser and updateUser
                    studentList.put(new JSONObject().put("userId", student.optString("id")).put("userName", student.optString("userName"))
                            .put("mobile", student.optString("loginName"))
                            .put("currentCredit", credit == null ? "0" : credit.optString("currentCredit"))
                            .put("email", credit == null ? "0" : credit.optString("courseCredit"))
                            .put("createUser", credit == null ? "0" : credit.optString("examCredit"))
                            .put("updateUser", credit == null ? "0" : credit.optString("resourceCredit")));
                }
                classList.put(new JSONObject().put("id", aClass.optString("id")).put("gradeName", aClass.optString("gradeName"))
                        .put("className", aClass.optString("className")).put("studentList", studentList));
            }
            return Backend.ok("").put("teacher", new JSONObject().put("userId", teacher.optString("id"))
                    .put("userName", teacher.optString("userName")).put("classList", classList));
        });
    }
}
