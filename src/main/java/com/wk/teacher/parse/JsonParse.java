/*
 * Turns JSON replies from the server into a CommonalityModel, and for some replies also writes
 * contact, conversation and menu rows into the local database. toJsonParse is the single entry
 * point. It always copies "status", returns early when "data" is empty, and otherwise uses the
 * integer type to pick one of the private parsers below. Most parsers build bean lists, either
 * field by field or through JsonUtilComm.jsonToBean. The contact parsers for types 40005 and 40006
 * instead write to the static dbHelper, sharedPre, strList_Id and groupList_switch held by
 * MessageFragment. The recipe parser uses the dbHelper and mSharedPre fields that toJsonParse
 * rebuilds from the activity on every call.
 */
package com.wk.teacher.parse;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.bean.ChatGuardianInfoBean;
import com.wk.teacher.bean.ChatStudentInfoBean;
import com.wk.teacher.bean.ClassInfo;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.DayModel;
import com.wk.teacher.bean.Department;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.GroupDepartmentListBean;
import com.wk.teacher.bean.GuardianData;
import com.wk.teacher.bean.GuardiansGroupBean;
import com.wk.teacher.bean.HomeworkData;
import com.wk.teacher.bean.LoginResult;
import com.wk.teacher.bean.MenuModel;
import com.wk.teacher.bean.MessageStatus;
import com.wk.teacher.bean.MyDepartmentTeacherBean;
import com.wk.teacher.bean.MyMessage;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.bean.NewSchoolModel;
import com.wk.teacher.bean.NotificationCenterData;
import com.wk.teacher.bean.SchoolIntroductionData;
import com.wk.teacher.bean.SchoolMessageData;
import com.wk.teacher.bean.SchoolShort;
import com.wk.teacher.bean.SchoolTableData;
import com.wk.teacher.bean.ScoreReport;
import com.wk.teacher.bean.TeacherAccess;
import com.wk.teacher.bean.TeacherMessageData;
import com.wk.teacher.bean.TeamModel;
import com.wk.teacher.bean.TestListData;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.JsonUtilComm;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that maps a reply type code to the parser filling the matching
 * CommonalityModel fields; the per-call helper fields below are overwritten on each toJsonParse
 * call.
 */
public class JsonParse implements Cons {
    /**
     * Holds the shared instance handed out by getInstance; null until the first call.
     */
    private static JsonParse jsonParse = null;
    /**
     * Preferences helper rebuilt in toJsonParse and read by undoRecipe for the saved class id when
     * a day has no dishes.
     */
    private SharedPre mSharedPre;
    DbUtils db ;
    /**
     * Database helper rebuilt in toJsonParse; undoRecipe uses it to delete and insert
     * TEACHER_TIMELIST and TEACHER_MENULIST rows.
     */
    DbHelper dbHelper;

    /**
     * Public, so callers can create instances outside getInstance; there is no per-instance setup,
     * because the helpers are built later in toJsonParse.
     */
    public JsonParse() {

    }

    /**
     * Synchronized so that two threads calling this for the first time cannot both see null and
     * create two instances; each later call returns the same object.
     */
    public static synchronized JsonParse getInstance() {
        if (jsonParse == null) {
            jsonParse = new JsonParse();
        }
        return jsonParse;
    }

    /**
     * 解析数据
     *
     * @param jsonObj  jsonObject
     * @param type 返回类型
     */
    public Object toJsonParse(JSONObject jsonObj, int type, Activity activity) {
        // Every path returns this model, so the caller always gets at least the status string even
        // when parsing stops early or fails.
        CommonalityModel commonality = new CommonalityModel();
        try {
            // Both helpers are created from the given activity before any parsing, because
            // undoRecipe reads them later in this same call.
            dbHelper = new DbHelper(activity);
            mSharedPre=new SharedPre(activity);
            // optString yields an empty string when "status" is absent, so the status is never
            // null.
            commonality.setStatus(jsonObj.optString("status"));
            // isNull is true for a missing key or a JSON null, and the second test catches "data"
            // given as an empty string. For example {"status":"1","data":""} returns a model with
            // only status set and reaches no parser.
            if (jsonObj.isNull("data") || TextUtils.isEmpty(jsonObj.opt("data").toString())) {
                return commonality;
            }
            // Each case reads "data" in the shape its reply uses: an array, an object, or an
            // object with a nested "list". An unexpected shape makes the opt calls return null, so
            // the code relies on the server sending the documented form.
            switch (type) {
                case NotifUrlPath.queryZhuxuetongTeamNotifId://团队消息
                    commonality.setTeamModels(undoTeamMessage(jsonObj));
                    break;
                case 20003://上传令牌
                    // Here "data" must be an object; its "key" goes into the obligate field and
                    // "upload_token" into msg.
                    commonality.setObligate(jsonObj.optJSONObject("data").optString("key"));
                    commonality.setMsg(jsonObj.optJSONObject("data").optString("upload_token"));
                    break;
                case 90001:// 当登陆的时候
                    loginParse(jsonObj, commonality);
                    break;
                case 50000:
                    addSchoolParse(jsonObj, commonality);
                    break;
                case ContanctsUrlPath.getSchoolTableID:
                    // The whole "data" object becomes one SchoolTableData bean through
                    // JsonUtilComm.jsonToBean.
                    SchoolTableData data = JsonUtilComm.jsonToBean(jsonObj.optJSONObject("data").toString(), SchoolTableData.class);
                    commonality.setSchoolTableData(data);
                    break;
                case ContanctsUrlPath.getScoreByClassID:
                    List<ScoreReport> scoreData = new ArrayList<>();
                    // Expects "data" to be an array; each element is reserialized to a string and
                    // mapped to one ScoreReport, keeping server order.
                    JSONArray jsonScoreArrayItem=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonScoreArrayItem.length(); i++) {
                        ScoreReport scoreReport=JsonUtilComm.jsonToBean(jsonScoreArrayItem.getJSONObject(i).toString(), ScoreReport.class);
                        scoreData.add(scoreReport);
                    }
                    commonality.setScoreReportListData(scoreData);
                    break;
                case ContanctsUrlPath.getTestListID:
                    List<TestListData> testData = new ArrayList<>();
                    // Same array-to-bean pattern as the score case, producing one TestListData per
                    // element in order.
                    JSONArray jsonArrayItem=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonArrayItem.length(); i++) {
                       TestListData testListData=JsonUtilComm.jsonToBean(jsonArrayItem.getJSONObject(i).toString(), TestListData.class);
                        testData.add(testListData);
                    }
                    commonality.setTestListData(testData);
                    break;
                case NotifUrlPath.teacherQueryHomeworkId:
                    List<HomeworkData>homeWorkLists=new ArrayList<>();
                    // Each homework entry is mapped whole by jsonToBean; no field is read by hand
                    // here.
                    JSONArray jsonHomeWorkArray=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonHomeWorkArray.length(); i++) {
                        HomeworkData homeWork=JsonUtilComm.jsonToBean(jsonHomeWorkArray.getJSONObject(i).toString(), HomeworkData.class);
                        homeWorkLists.add(homeWork);
                    }
                    commonality.setHomeWorkData(homeWorkLists);
                    break;
                case NotifUrlPath.teacherQueryGuardianNotifId:
                    List<GuardianData>guardianListData=new ArrayList<>();
                    // Guardian notices arrive as an array; each element becomes one GuardianData
                    // in the same order.
                    JSONArray jsonGuardiankArray=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonGuardiankArray.length(); i++) {
                        GuardianData guardian=JsonUtilComm.jsonToBean(jsonGuardiankArray.getJSONObject(i).toString(), GuardianData.class);
                        guardianListData.add(guardian);
                    }

                    commonality.setGuardianListData(guardianListData);
                    break;
                // This type and the next share undoTeacherMessageList, so both fill the teacher
                // message list from a top-level "data" array.
                case NotifUrlPath.senderQueryTeacherNotifId:
                    commonality.setTeacherMessageData(undoTeacherMessageList(jsonObj));
                    break;
                case NotifUrlPath.teacherQueryTeacherNotifId:
                    commonality.setTeacherMessageData(undoTeacherMessageList(jsonObj));
                    break;
                case NotifUrlPath.queryNotifCenterId:
                    List<NotificationCenterData> centerData = new ArrayList<>();
                    // Notification-center entries are mapped one-to-one into
                    // NotificationCenterData, keeping server order.
                    JSONArray jsonCenterArray=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonCenterArray.length(); i++) {
                        NotificationCenterData center = JsonUtilComm.jsonToBean(jsonCenterArray.getJSONObject(i).toString(), NotificationCenterData.class);
                        centerData.add(center);
                    }

                    commonality.setNotificationCenterData(centerData);
                    break;
                // The two ids fall through to one parse, because both replies carry a top-level
                // array of SchoolMessageData.
                case NotifUrlPath.receiverQuerySchoolNotifId:
                case NotifUrlPath.queryHistoryAscId:
                    List<SchoolMessageData>schoolMessageData=new ArrayList<>();
                    JSONArray jsonSchoolMessageArray=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonSchoolMessageArray.length(); i++) {
                        SchoolMessageData schoolMessage=JsonUtilComm.jsonToBean(jsonSchoolMessageArray.getJSONObject(i).toString(), SchoolMessageData.class);
                        schoolMessageData.add(schoolMessage);
                    }
                    commonality.setSchoolMessageData(schoolMessageData);
                    break;
                // These two ids also share a parse; the array is mapped in full before only its
                // head is kept below.
                case NotifUrlPath.queryByNotificationIdId:
                case NotifUrlPath.queryBySendNotificationIdId:
                    List<SchoolMessageData>schoolData=new ArrayList<>();
                    JSONArray jsonSchoolArray=jsonObj.optJSONArray("data");
                    for (int i = 0; i < jsonSchoolArray.length(); i++) {
                        SchoolMessageData schoolMessage=JsonUtilComm.jsonToBean(jsonSchoolArray.getJSONObject(i).toString(), SchoolMessageData.class);
                        schoolData.add(schoolMessage);
                    }
                    // Only the first parsed element is kept; an empty array leaves the notice unset.
                    if (schoolData.size() > 0)
                        commonality.setSchoolMessage(schoolData.get(0));
                    break;
                // School and team info both map a single "data" object into
                // SchoolIntroductionData.
                case ContanctsUrlPath.getSchoolInfoId:
                case ContanctsUrlPath.getTeamInfoId:
                    SchoolIntroductionData schoolIntroductionData = JsonUtilComm.jsonToBean(jsonObj.optJSONObject("data").toString(), SchoolIntroductionData.class);
                    commonality.setSchoolIntroductionData(schoolIntroductionData);
                    break;
                case ContanctsUrlPath.getDepartmentInfoId:
                        List<Department>department=new ArrayList<>();
                        // Departments are nested one level deeper, under data.list, unlike the
                        // flat arrays above.
                        JSONObject objecDepartmenData = jsonObj.optJSONObject("data");
                        JSONArray jsonDepartmentArray = objecDepartmenData.optJSONArray("list");
                        for (int i = 0; i < jsonDepartmentArray.length(); i++) {
                            Department departmentData = JsonUtilComm.jsonToBean(jsonDepartmentArray.getJSONObject(i).toString(), Department.class);
                            department.add(departmentData);
                        }
                    commonality.setDepartment(department);
                    break;
                case NotifUrlPath.decideAddId:
                    // The "data" object becomes a single MessageStatus bean.
                    MessageStatus messageStatus=JsonUtilComm.jsonToBean(jsonObj.optJSONObject("data").toString(), MessageStatus.class);
                    commonality.setMessageStatus(messageStatus);
                    break;
                case NotifUrlPath.getRecipeId:
                    JSONObject jsonObjectRecipe = jsonObj.optJSONObject("data");
                    // undoRecipe fills and returns the same model it was given, so this
                    // reassignment keeps the reference unchanged.
                    commonality = undoRecipe(commonality, jsonObjectRecipe);
                    break;
                case 10019:
                    // Fills the model in place; the returned reference is the same object, so it
                    // is not stored.
                    undoTeacherMessageNew(jsonObj, commonality);
                    break;
                case 30001:
                    JSONObject jsonObjectData = jsonObj.optJSONObject("data");
                    // The server's "version" string is kept in obligate next to the parsed class
                    // group list.
                    commonality.setObligate(jsonObjectData.optString("version"));
                    commonality.setGroupClassListBeans(undoTeacherGroupList(jsonObjectData));
                    break;
                case 30002:
                    JSONObject jsonObjectDepartment = jsonObj.optJSONObject("data");
                    commonality.setObligate(jsonObjectDepartment.optString("version"));
                    commonality.setGroupDepartmentListBeans(undoTeacherDepartment(jsonObjectDepartment));
                    break;
                case 30003:
                    JSONObject object = jsonObj.optJSONObject("data");
                    // The guardian and student profiles come as two sibling objects inside "data",
                    // each passed to its own builder.
                    JSONObject jsonItemGuardian = object.optJSONObject("guardian");
                    JSONObject jsonItemStudent = object.optJSONObject("student");
                    commonality.setChatGuardianInfoBean(undoChatGuardianInfo(jsonItemGuardian));
                    commonality.setChatStudentInfoBean(undoChatStudentInfo(jsonItemStudent));
                    break;
                case 30033:
                    // The same array is read twice: once into DayModel beans and once into
                    // ClassInfo beans, so each element yields one of each.
                    JSONArray jsonArrayItemClassList = jsonObj.optJSONArray("data");
                    List<DayModel> dayModels = new ArrayList<>();
                    for (int i = 0; i < jsonArrayItemClassList.length(); i++) {
                        DayModel model = JsonUtilComm.jsonToBean(jsonArrayItemClassList.getString(i), DayModel.class);
                        dayModels.add(model);
                        // The list is set again on every pass; since it is the same list object,
                        // the model ends up holding all elements after the loop.
                        commonality.setDayModels2(dayModels);
                    }
                    List<ClassInfo> classInfoList = new ArrayList<>();
                    for (int i = 0; i < jsonArrayItemClassList.length(); i++) {
                        ClassInfo model = JsonUtilComm.jsonToBean(jsonArrayItemClassList.getString(i), ClassInfo.class);
                        classInfoList.add(model);
                    }
                    commonality.setClassInfo(classInfoList);
                    break;
                case 40005:
                    // This type and the next return nothing in the model beyond status; their
                    // effect is the cached file, the database rows and the MessageFragment state
                    // they rebuild.
                    undoConstactTeacherList(jsonObj, activity);
                    break;
                case 40006:
                    undoConstactStudentList(jsonObj, activity);
                    break;
                // An unknown type leaves the model with only its status.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // a reply that could not be read is a failed one, not a success with its data missing
            commonality.setStatus("-100");
        }
        return commonality;
    }

    /**
     * 解析登录返回数据
     *
     * @param jsonObj
     */
    private void loginParse(JSONObject jsonObj, CommonalityModel commonality) throws JSONException {
        // Unlike the opt calls elsewhere, getJSONObject and getString throw when a key is missing,
        // and toJsonParse's catch then marks the reply as failed; only user_defined_avatar may be
        // absent.
        JSONObject json = jsonObj.getJSONObject("data");

        LoginResult result = new LoginResult();
        result.userId = json.getString("user_id");
        result.userName = json.getString("user_name");
        result.userDefineAvatar = json.optString("user_defined_avatar");
        result.userAvatar = json.getString("user_avatar");
        result.mobile = json.getString("mobile");
        result.address = json.getString("address");
        result.mail = json.getString("mail");
        result.birthday = json.getString("birthday");
        // All fields are read before setLoginResult, so a missing key leaves the model without any
        // partial LoginResult.
        result.sessionKey = json.getString("session_key");

        commonality.setLoginResult(result);

    }

    /**
     * 添加学校data 解析
     *
     * @param jsonObj
     */
    private void addSchoolParse(JSONObject jsonObj, CommonalityModel commonality)
            throws JSONException {
        List<SchoolShort> listSchoolShort = new ArrayList<>();
        // A strict getJSONArray is used, so "data" must be an array; one school lacking any of the
        // four keys aborts the whole list and setListSchoolShort is never reached.
        JSONArray schoolArray = jsonObj.getJSONArray("data");
        int schoolArrayLength = schoolArray.length();
        for (int i = 0; i < schoolArrayLength; i++) {
            JSONObject schoolObj = schoolArray.getJSONObject(i);
            SchoolShort ss = new SchoolShort();
            // The server's school_name is stored in the abbreviated-name field; the other three
            // keys map directly.
            ss.abbreviatedSchoolName = schoolObj.getString("school_name");
            ss.schoolId = schoolObj.getString("school_id");
            ss.schoolAddress = schoolObj.getString("school_address");
            ss.schoolLogoUrl = schoolObj.getString("school_logourl");
            listSchoolShort.add(ss);
        }
        commonality.setListSchoolShort(listSchoolShort);
    }
    /**
     * 团队消息解析
     */
    private List<TeamModel> undoTeamMessage(JSONObject jsonObj) throws JSONException {
        TeamModel teamModel;
        List<TeamModel> teamModels = new ArrayList<>();
        // Each team message field is read with optString, so a missing key becomes an empty string
        // rather than an error.
        JSONArray jsonArrayItem = jsonObj.optJSONArray("data");
        for (int i = 0; i < jsonArrayItem.length(); i++) {
            teamModel = new TeamModel();
            JSONObject item = jsonArrayItem.getJSONObject(i);
            teamModel.setId(item.optString("id"));
            teamModel.setSender(item.optString("sender"));
            teamModel.setSender_name(item.optString("sender_name"));
            teamModel.setReceiver(item.optString("receiver"));
            teamModel.setReceiver_name(item.optString("receiver_name"));
            teamModel.setAccount_type(item.optString("account_type"));
            teamModel.setContent(item.optString("content"));
            teamModel.setRead(item.optString("read"));
            teamModel.setRead_time(item.optString("read_time"));
            teamModel.setAction(item.optString("action"));
            teamModel.setPushed(item.optString("pushed"));
            teamModel.setPush_time(item.optString("push_time"));
            teamModel.setPushed_error_message(item.optString("pushed_error_message"));
            teamModel.setIs_deleted(item.optString("is_deleted"));
            teamModel.setCreate_time(item.optString("create_time"));
            teamModel.setUpdate_time(item.optString("update_time"));
            teamModel.setAttachments(item.optString("attachments"));
            teamModels.add(teamModel);
        }
        return teamModels;
    }

    /**
     * Rebuilds the department part of the contact tables from data.list. It caches the raw array
     * to a per-account file, empties the group tables and ID list, then for each member writes a
     * TEACHER_GROUPLISTID row. When a member is the logged-in user it adds the department itself
     * as a group contact, and it adds each teacher once. Existing TEACHER_MESSAGE conversations
     * are renamed to match the fresh data.
     */
    private void undoConstactTeacherList(JSONObject jsonObj, Context context) throws JSONException {
        JSONObject jsonObjectData = jsonObj.optJSONObject("data");
        JSONArray jsonArrayGroup = jsonObjectData.optJSONArray("list");
        // The file is named "teacher_info" plus the account number, so each account keeps its own
        // copy; nothing is written for an empty list or without a context.
        if (context != null&&jsonArrayGroup!=null&&jsonArrayGroup.length()>0) {
            FileUtil.saveData(context,
                    jsonArrayGroup.toString(), "teacher_info" + BaseActivity.sp.getAppNum());
        }
        // Clearing the ID list and both tables before the loop makes this a full replacement; with
        // an empty list both tables end up empty.
        MessageFragment.strList_Id.clear();
        MessageFragment.dbHelper.deleteRowAll("TEACHER_GROUPLIST");
        MessageFragment.dbHelper.deleteRowAll("TEACHER_GROUPLISTID");
        for (int i = 0; i < jsonArrayGroup.length(); i++) {
            JSONObject item = jsonArrayGroup.getJSONObject(i);
            JSONArray jsonArrayItem = item.optJSONArray("member");
            for (int j = 0; j < jsonArrayItem.length(); j++) {
                JSONObject group = jsonArrayItem.getJSONObject(j);
                Map<String, Object> paramsGid = new LinkedHashMap<>();
                // One membership row per department member links the department's group id and
                // name to that member's user_id.
                paramsGid.put("group_id", item.optString("huanxin_group_id"));
                paramsGid.put("group_name", item.optString("department_name"));
                paramsGid.put("user_id", group.optString("user_id"));
                // Rows written here carry group_type "1", while the class teacher rows in
                // undoConstactStudentList carry "2".
                paramsGid.put("group_type", "1");
                String class_position=group.optString("class_position");
                if(!class_position.equals("[]")){
                    // Keeps only the first entry of the class_position array text. For example
                    // ["Head","Math"] loses its brackets to become "Head","Math", then its quotes
                    // to become Head,Math, and split gives Head. An empty array gives an empty
                    // string; a missing key gives "" and also yields "".
                    class_position=class_position.replace("[","").replace("]","").replaceAll("\\\"", "").split(",")[0];
                }else{
                    class_position="";
                }
                // The label joins course and first class position, so a course of Chinese with
                // position Head becomes "Chinese, Head".
                paramsGid.put("position_name", group.optString("course_name") + ", " + class_position);//职位
                MessageFragment.dbHelper.CreateData("TEACHER_GROUPLISTID", paramsGid);
                // Only when the logged-in account is in this department is the department added as
                // a contact of its own, with the drawable resource id stored as its icon.
                if (MessageFragment.sharedPre.getAppNum().equals(group.optString("user_id"))) {
                    Map<String, Object> paramsG = new LinkedHashMap<>();
                    paramsG.put("log_id", MessageFragment.sharedPre.getAppNum());
                    paramsG.put("user_id", item.optString("huanxin_group_id"));
                    paramsG.put("user_name", item.optString("department_name"));
                    paramsG.put("user_icon", R.drawable.chat_team_icon);
                    paramsG.put("user_mobile", "");
                    paramsG.put("user_type", "-100");
                    MessageFragment.dbHelper.CreateData("TEACHER_GROUPLIST", paramsG);
                    MessageFragment.strList_Id.add(item.optString("huanxin_group_id"));
                    // sqlEscapeString quotes the id as an SQL literal, giving a filter such as
                    // message_id in ('g1'); when a conversation with this group exists, its name
                    // is refreshed to the department name.
                    if (selectMessage("message_id in (" + DatabaseUtils.sqlEscapeString(item.optString("huanxin_group_id")) + ")").size() > 0) {
                        Map<String, Object> params1 = new LinkedHashMap<>();
                        params1.put("message_name", item.optString("department_name"));
                        Map<String, Object> params2 = new LinkedHashMap<>();
                        params2.put("user_id", MessageFragment.sharedPre.getAppNum());
                        params2.put("message_id", item.optString("huanxin_group_id"));
                        MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
                    }
                }
                // selectGroup checks TEACHER_GROUPLIST under the current log_id, so a teacher
                // already inserted from an earlier department in this pass is not inserted again.
                if (selectGroup("user_id in (" + DatabaseUtils.sqlEscapeString(group.optString("user_id")) + ")").size() == 0) {
                    Map<String, Object> paramsT = new LinkedHashMap<>();
                    paramsT.put("log_id", MessageFragment.sharedPre.getAppNum());
                    paramsT.put("user_id", group.optString("user_id"));
                    paramsT.put("user_name", group.optString("user_name"));
                    paramsT.put("user_icon", group.optString("user_defined_avatar"));
                    paramsT.put("user_mobile", group.optString("mobile"));
                    paramsT.put("user_type", "100");
                    paramsT.put("course_name", group.optString("course_name"));//学科名称
                    paramsT.put("position", group.optString("position"));//职位
                    MessageFragment.dbHelper.CreateData("TEACHER_GROUPLIST", paramsT);
                    MessageFragment.strList_Id.add(group.optString("user_id"));
                    // When the teacher already has a conversation, its name and icon in
                    // TEACHER_MESSAGE are updated from this reply.
                    if (selectMessage("message_id in (" + DatabaseUtils.sqlEscapeString(group.optString("user_id")) + ")").size() > 0) {
                        Map<String, Object> params1 = new LinkedHashMap<>();
                        params1.put("message_name", group.optString("user_name"));
                        params1.put("message_icon", group.optString("user_defined_avatar"));
                        paramsT.put("course_name", group.optString("course_name"));//学科名称
                        paramsT.put("position", group.optString("position"));//职位
                        Map<String, Object> params2 = new LinkedHashMap<>();
                        params2.put("user_id", MessageFragment.sharedPre.getAppNum());
                        params2.put("message_id", group.optString("user_id"));
                        MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the class part of the contacts from data.list, where each entry holds classes with
     * guardian, student and teacher arrays. It caches the raw list to a per-account file, resets
     * the group switch map, and then for each class writes guardian, student and teacher rows. It
     * also renames matching conversations and adds the class as a group contact when the logged-in
     * teacher teaches it.
     */
    private void undoConstactStudentList(JSONObject jsonObj, Context context) throws JSONException {
        JSONObject jsonObjectData = jsonObj.optJSONObject("data");
        JSONArray jsonArrayList = jsonObjectData.optJSONArray("list");
        // Unlike the teacher list, the file is written without a null or empty check, so "data"
        // must contain a "list" array.
        FileUtil.saveData(context,
                jsonArrayList.toString(), "student_info" + BaseActivity.sp.getAppNum());

        // Created on first use and cleared afterwards, so the map only holds the switches from
        // this reply.
        if (MessageFragment.groupList_switch == null) {
            MessageFragment.groupList_switch = new HashMap<>();
        } else {
            MessageFragment.groupList_switch.clear();
        }
        for (int i = 0; i < jsonArrayList.length(); i++) {
            JSONObject jSONObjectList = jsonArrayList.getJSONObject(i);
            JSONArray jsonArrayClass = jSONObjectList.optJSONArray("class");
            for (int j = 0; j < jsonArrayClass.length(); j++) {
                JSONObject jSONObjectClass = jsonArrayClass.getJSONObject(j);
                // Maps each class group id to its "huanxin_group_switch" value as given by the
                // server.
                MessageFragment.groupList_switch.put(jSONObjectClass.optString("huanxin_group_id"), jSONObjectClass.optString("huanxin_group_switch"));
                // An existing conversation for the class group takes the class name from this
                // reply.
                if (selectMessage("message_id in (" + DatabaseUtils.sqlEscapeString(jSONObjectClass.optString("huanxin_group_id")) + ")").size() > 0) {
                    Map<String, Object> params1 = new LinkedHashMap<>();
                    params1.put("message_name", jSONObjectClass.optString("class_name"));
                    Map<String, Object> params2 = new LinkedHashMap<>();
                    params2.put("user_id", MessageFragment.sharedPre.getAppNum());
                    params2.put("message_id", jSONObjectClass.optString("huanxin_group_id"));
                    MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
                }
                JSONArray jsonArrayGuardian = jSONObjectClass.optJSONArray("guardian");
                // Guardians are optional per class; only this array is null-checked, while
                // "student" and "teacher" must be present.
                if (jsonArrayGuardian != null) {
                    for (int k = 0; k < jsonArrayGuardian.length(); k++) {
                        JSONObject jSONObjectGuardian = jsonArrayGuardian.getJSONObject(k);

                        // Each guardian becomes a contact row with its student and family role
                        // fields; the same guardian listed under two classes is inserted once per
                        // class.
                        Map<String, Object> paramsS = new LinkedHashMap<>();
                        paramsS.put("log_id", MessageFragment.sharedPre.getAppNum());
                        paramsS.put("user_id", jSONObjectGuardian.optString("guardian_id"));
                        paramsS.put("user_name", jSONObjectGuardian.optString("guardian_name"));
                        paramsS.put("user_icon", jSONObjectGuardian.optString("guardian_avatar"));
                        paramsS.put("user_mobile", jSONObjectGuardian.optString("guardian_mobile"));
                        paramsS.put("student_id", jSONObjectGuardian.optString("student_id"));
                        paramsS.put("user_type", "200");
                        paramsS.put("student_name", jSONObjectGuardian.optString("student_name"));
                        paramsS.put("family_role_customer", jSONObjectGuardian.optString("family_role_customer"));
                        paramsS.put("family_role_name", jSONObjectGuardian.optString("family_role_name"));

                        MessageFragment.dbHelper.CreateData("TEACHER_GROUPLIST", paramsS);

                        MessageFragment.strList_Id.add(jSONObjectGuardian.optString("guardian_id"));

                        Map<String, Object> paramsGid = new LinkedHashMap<>();
                        paramsGid.put("group_id", jSONObjectClass.optString("huanxin_group_id"));
                        paramsGid.put("group_name", jSONObjectClass.optString("class_name"));
                        paramsGid.put("user_id", jSONObjectGuardian.optString("guardian_id"));
                        // The label joins student name, family role and custom role, so "Tom",
                        // "Father" and an empty custom role give "Tom, Father, ".
                        paramsGid.put("position_name", jSONObjectGuardian.optString("student_name") + ", " + jSONObjectGuardian.optString("family_role_name") + ", " + jSONObjectGuardian.optString("family_role_customer"));//逗号隔开
                        MessageFragment.dbHelper.CreateData("TEACHER_GROUPLISTID", paramsGid);

                        // An existing conversation with the guardian is renamed and its icon
                        // refreshed from this reply.
                        if (selectMessage("message_id in (" + DatabaseUtils.sqlEscapeString(jSONObjectGuardian.optString("guardian_id")) + ")").size() > 0) {
                            Map<String, Object> params1 = new LinkedHashMap<>();
                            params1.put("message_name", jSONObjectGuardian.optString("guardian_name"));
                            params1.put("message_icon", jSONObjectGuardian.optString("guardian_avatar"));
                            Map<String, Object> params2 = new LinkedHashMap<>();
                            params2.put("user_id", MessageFragment.sharedPre.getAppNum());
                            params2.put("message_id", jSONObjectGuardian.optString("guardian_id"));
                            MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
                        }
                    }
                }

                JSONArray jsonArrayStudent = jSONObjectClass.optJSONArray("student");
                for (int m = 0; m < jsonArrayStudent.length(); m++) {
                    JSONObject jSONObjectStudent = jsonArrayStudent.getJSONObject(m);

                    // Students are stored with an empty mobile, and user_defined_avatar is used as
                    // their icon.
                    Map<String, Object> paramsS = new LinkedHashMap<>();
                    paramsS.put("log_id", MessageFragment.sharedPre.getAppNum());
                    paramsS.put("user_id", jSONObjectStudent.optString("user_id"));
                    paramsS.put("user_name", jSONObjectStudent.optString("user_name"));
                    paramsS.put("user_icon", jSONObjectStudent.optString("user_defined_avatar"));
                    paramsS.put("user_mobile", "");
                    paramsS.put("user_type", "300");
                    MessageFragment.dbHelper.CreateData("TEACHER_GROUPLIST", paramsS);

                    MessageFragment.strList_Id.add(jSONObjectStudent.optString("user_id"));

                    // An existing conversation with the student has its name and icon updated.
                    if (selectMessage("message_id in (" + DatabaseUtils.sqlEscapeString(jSONObjectStudent.optString("user_id")) + ")").size() > 0) {
                        Map<String, Object> params1 = new LinkedHashMap<>();
                        params1.put("message_name", jSONObjectStudent.optString("user_name"));
                        params1.put("message_icon", jSONObjectStudent.optString("user_defined_avatar"));
                        Map<String, Object> params2 = new LinkedHashMap<>();
                        params2.put("user_id", MessageFragment.sharedPre.getAppNum());
                        params2.put("message_id", jSONObjectStudent.optString("user_id"));
                        MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
                    }

                }

                JSONArray jsonArrayTeacher = jSONObjectClass.optJSONArray("teacher");

                if (jsonArrayTeacher.length() > 0) {
                    for (int n = 0; n < jsonArrayTeacher.length(); n++) {
                        JSONObject jSONObjectTeacher = jsonArrayTeacher.getJSONObject(n);

                        // Each class teacher gets a membership row of group_type "2" that also
                        // carries the class's group switch value.
                        Map<String, Object> paramsGid = new LinkedHashMap<>();
                        paramsGid.put("group_id", jSONObjectClass.optString("huanxin_group_id"));
                        paramsGid.put("group_name", jSONObjectClass.optString("class_name"));
                        paramsGid.put("user_id", jSONObjectTeacher.optString("user_id"));
                        paramsGid.put("group_type", "2");
                        paramsGid.put("position_name", jSONObjectTeacher.optString("course_name") + ", " + jSONObjectTeacher.optString("position_lang"));//逗号隔开
                        paramsGid.put("huanxin_group_switch", jSONObjectClass.optString("huanxin_group_switch"));
                        MessageFragment.dbHelper.CreateData("TEACHER_GROUPLISTID", paramsGid);

                        // If the logged-in account is among the class teachers, the class is added
                        // as a group contact with an empty icon, and its id joins strList_Id.
                        if (jSONObjectTeacher.optString("user_id").equals(MessageFragment.sharedPre.getAppNum())) {
                            Map<String, Object> paramsG = new LinkedHashMap<>();
                            paramsG.put("log_id", MessageFragment.sharedPre.getAppNum());
                            paramsG.put("user_id", jSONObjectClass.optString("huanxin_group_id"));
                            paramsG.put("user_name", jSONObjectClass.optString("class_name"));
                            paramsG.put("user_icon", "");
                            paramsG.put("user_mobile", "");
                            paramsG.put("user_type", "-200");
                            MessageFragment.dbHelper.CreateData("TEACHER_GROUPLIST", paramsG);
                            MessageFragment.strList_Id.add(jSONObjectClass.optString("huanxin_group_id"));
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns the TEACHER_MESSAGE rows of the logged-in account that match the given filter. The
     * callers here only test whether the result size is above zero.
     */
    private List<Map> selectMessage(String where) {

        // Only the keys carry information here, naming the TEACHER_MESSAGE columns; every value is
        // null.
        Map<String, Object> paramsGet = new LinkedHashMap<>();
        paramsGet.put("user_id", null);
        paramsGet.put("message_id", null);
        paramsGet.put("message_name", null);
        paramsGet.put("message_icon", null);
        paramsGet.put("message_num", null);
        paramsGet.put("message_detail", null);
        paramsGet.put("message_time", null);
        paramsGet.put("message_type", null);

        // The account id is joined into the filter unquoted. A non-empty where clause is appended
        // after "and", and an empty one drops the "and", so both forms stay valid SQL.
        return (where.length() > 0) ? MessageFragment.dbHelper.getdataMore("TEACHER_MESSAGE"
                , " user_id = " + MessageFragment.sharedPre.getAppNum() + " and ", where, paramsGet)
                : MessageFragment.dbHelper.getdataMore("TEACHER_MESSAGE", " user_id = " + MessageFragment.sharedPre.getAppNum(), where, paramsGet);
    }

    /**
     * Looks up TEACHER_GROUPLIST rows of the current log_id that match the filter;
     * undoConstactTeacherList uses an empty result to decide whether to insert a teacher.
     */
    private List<Map> selectGroup(String where) {
        Map<String, Object> paramsG = new LinkedHashMap<>();
        paramsG.put("log_id", null);
        paramsG.put("user_id", null);
        paramsG.put("user_name", null);
        paramsG.put("user_icon", null);
        paramsG.put("user_type", null);

        // There is no branch for an empty filter here, because every caller passes a non-empty
        // one.
        return MessageFragment.dbHelper.getdataMoreNull("TEACHER_GROUPLIST", " log_id = " + MessageFragment.sharedPre.getAppNum() + " and ", where, paramsG);
    }

    /**
     * Fills the model from a "data" object that may hold "school", "access" and
     * "notification_state". The first two are optional, while "notification_state" must be an
     * array. If "data" is not an object, optJSONObject returns null and the model is left
     * untouched.
     */
    private CommonalityModel undoTeacherMessageNew(JSONObject jsonObj, CommonalityModel commonalityModel) throws JSONException {
        if (!"".equals(jsonObj.opt("data")) && jsonObj.opt("data") != null) {
            JSONObject jsonItem = jsonObj.optJSONObject("data");
            if (jsonItem != null) {
                if (!jsonItem.isNull("school")) {
                    // The "school" value is serialized back to text and mapped whole into
                    // NewSchoolModel.
                    NewSchoolModel newSchoolModel = JsonUtilComm.jsonToBean(jsonItem.opt("school").toString(), NewSchoolModel.class);
                    commonalityModel.setNewSchoolModel(newSchoolModel);
                }
                //权限
                if (!jsonItem.isNull("access")) {
                    TeacherAccess teacherAccess;
                    List<TeacherAccess> teacherAccesses = new ArrayList<>();
                    // Each access entry copies id, title, scope and name; missing keys become
                    // empty strings.
                    JSONArray jsonArrayItem = jsonItem.optJSONArray("access");
                    for (int i = 0; i < jsonArrayItem.length(); i++) {
                        teacherAccess = new TeacherAccess();
                        JSONObject item = jsonArrayItem.getJSONObject(i);
                        teacherAccess.setId(item.optString("id"));
                        teacherAccess.setTitle(item.optString("title"));
                        teacherAccess.setScope(item.optString("scope"));
                        teacherAccess.setName(item.optString("name"));
                        teacherAccesses.add(teacherAccess);
                    }
                    commonalityModel.setTeacherAccesses(teacherAccesses);
                }

                MyMessage myMessage;
                List<MyMessage> messages = new ArrayList<>();
                JSONArray jsonArrayItemS = jsonItem.optJSONArray("notification_state");
                for (int i = 0; i < jsonArrayItemS.length(); i++) {
                    myMessage = new MyMessage();
                    JSONObject item = jsonArrayItemS.getJSONObject(i);
                    myMessage.setType(item.optString("type"));
                    myMessage.setLast_notification_abbr(item.optString("last_notification_abbr"));
                    // A non-empty send time goes through TimeUtil.getTime3; a missing one stays an
                    // empty string and never reaches the converter.
                    if (item.optString("last_notification_send_time").length() > 0) {
                        myMessage.setLast_notification_send_time(TimeUtil.getTime3(item.optString("last_notification_send_time")));
                    } else {
                        myMessage.setLast_notification_send_time("");
                    }
                    // optInt returns 0 when unread_num is missing or not a number.
                    myMessage.setUnread_num(item.optInt("unread_num"));

                    messages.add(myMessage);
                }
                commonalityModel.setSchoolMessages(messages);
            }
        }

        return commonalityModel;
    }

    /**
     * Builds one bean per department from the "list" array and attaches its teachers when present.
     */
    private List<GroupDepartmentListBean> undoTeacherDepartment(JSONObject jsonObjectData) throws JSONException {
        GroupDepartmentListBean groupDepartmentListBean;
        List<GroupDepartmentListBean> groupDepartmentListBeans = new ArrayList<>();
        JSONArray jsonArrayItem = jsonObjectData.optJSONArray("list");
        for (int i = 0; i < jsonArrayItem.length(); i++) {
            groupDepartmentListBean = new GroupDepartmentListBean();
            JSONObject item = jsonArrayItem.getJSONObject(i);
            groupDepartmentListBean.setDepartment_id(item.optString("department_id"));
            groupDepartmentListBean.setDepartment_name(item.optString("department_name"));
            groupDepartmentListBean.setHuanxin_group_id(item.optString("huanxin_group_id"));

            // optString gives "" when "teachers" is absent, so a department without that key gets
            // no teacher list at all, not an empty one.
            if (!item.optString("teachers").equals("")) {
                MyDepartmentTeacherBean myDepartmentTeacherBean;
                List<MyDepartmentTeacherBean> myDepartmentTeacherBeans = new ArrayList<>();
                JSONArray jsonArrayTeacher = item.optJSONArray("teachers");
                for (int m = 0; m < jsonArrayTeacher.length(); m++) {
                    myDepartmentTeacherBean = new MyDepartmentTeacherBean();
                    JSONObject itemTeacher = jsonArrayTeacher.getJSONObject(m);
                    myDepartmentTeacherBean.setUser_id(itemTeacher.optString("user_id"));
                    myDepartmentTeacherBean.setPosition(itemTeacher.optString("position"));
                    myDepartmentTeacherBean.setUser_name(itemTeacher.optString("user_name"));
                    myDepartmentTeacherBean.setUser_defined_avatar(itemTeacher.optString("user_defined_avatar"));
                    myDepartmentTeacherBean.setCourses(itemTeacher.optString("courses"));
                    myDepartmentTeacherBean.setMobile(itemTeacher.optString("mobile"));
                    myDepartmentTeacherBean.setClass_position(itemTeacher.optString("class_position"));
                    myDepartmentTeacherBeans.add(myDepartmentTeacherBean);
                }
                groupDepartmentListBean.setTeachersBeans(myDepartmentTeacherBeans);
            }
            groupDepartmentListBeans.add(groupDepartmentListBean);
        }
        return groupDepartmentListBeans;
    }

    /**
     * Builds one bean per class from the "list" array, with its guardians and teachers attached
     * when the keys are present.
     */
    private List<GroupClassListBean> undoTeacherGroupList(JSONObject jsonObjectData) throws JSONException {
        GroupClassListBean groupClassListBean;
        List<GroupClassListBean> groupClassListBeans = new ArrayList<>();
        JSONArray jsonArrayItem = jsonObjectData.optJSONArray("list");
        for (int i = 0; i < jsonArrayItem.length(); i++) {
            groupClassListBean = new GroupClassListBean();
            JSONObject item = jsonArrayItem.getJSONObject(i);
            groupClassListBean.setClass_id(item.optString("class_id"));
            groupClassListBean.setClass_name(item.optString("class_name"));
            groupClassListBean.setHuanxin_group_id(item.optString("huanxin_group_id"));
            groupClassListBean.setHuanxin_group_switch(item.optString("huanxin_group_switch"));

            // A "guardians" key that is present but not an array still yields an empty list,
            // because of the null check below.
            if (!item.optString("guardians").equals("")) {
                GuardiansGroupBean guardiansGroupBean;
                List<GuardiansGroupBean> guardiansGroupBeans = new ArrayList<>();
                JSONArray jsonArrayGuardian = item.optJSONArray("guardians");
                if (jsonArrayGuardian != null) {
                    for (int m = 0; m < jsonArrayGuardian.length(); m++) {
                        guardiansGroupBean = new GuardiansGroupBean();
                        JSONObject itemGuardian = jsonArrayGuardian.getJSONObject(m);
                        guardiansGroupBean.setStudent_id(itemGuardian.optString("student_id"));
                        guardiansGroupBean.setStudent_name(itemGuardian.optString("student_name"));
                        guardiansGroupBean.setGuardian_name(itemGuardian.optString("guardian_name"));
                        guardiansGroupBean.setGuardian_id(itemGuardian.optString("guardian_id"));
                        guardiansGroupBean.setGuardian_avatar(itemGuardian.optString("guardian_avatar"));
                        guardiansGroupBean.setGuardian_mobile(itemGuardian.optString("guardian_mobile"));
                        guardiansGroupBean.setGuardian_address(itemGuardian.optString("guardian_address"));
                        guardiansGroupBean.setFamily_role_name(itemGuardian.optString("family_role_name"));
                        guardiansGroupBean.setFamily_role_customer(itemGuardian.optString("family_role_customer"));
                        guardiansGroupBeans.add(guardiansGroupBean);
                    }
                }
                groupClassListBean.setGuardiansGroupBeans(guardiansGroupBeans);
            }
            // When present, "teachers" must be an array; each item copies nine fields, with
            // missing keys read as empty strings.
            if (!item.optString("teachers").equals("")) {
                MyTeacherBean myTeacherBean;
                List<MyTeacherBean> myTeacherBeans = new ArrayList<>();
                JSONArray jsonArrayTeacher = item.optJSONArray("teachers");
                for (int n = 0; n < jsonArrayTeacher.length(); n++) {
                    myTeacherBean = new MyTeacherBean();
                    JSONObject itemTeacher = jsonArrayTeacher.getJSONObject(n);
                    myTeacherBean.setUser_id(itemTeacher.optString("user_id"));
                    myTeacherBean.setUser_name(itemTeacher.optString("user_name"));
                    myTeacherBean.setUser_avatar(itemTeacher.optString("user_avatar"));
                    myTeacherBean.setUser_defined_avatar(itemTeacher.optString("user_defined_avatar"));
                    myTeacherBean.setMobile(itemTeacher.optString("mobile"));
                    myTeacherBean.setPosition(itemTeacher.optString("position"));
                    myTeacherBean.setPosition_lang(itemTeacher.optString("position_lang"));
                    myTeacherBean.setCourse_id(itemTeacher.optString("course_id"));
                    myTeacherBean.setCourse_name(itemTeacher.optString("course_name"));
                    myTeacherBeans.add(myTeacherBean);
                }
                groupClassListBean.setTeachersBeans(myTeacherBeans);
            }

            groupClassListBeans.add(groupClassListBean);
        }
        return groupClassListBeans;
    }

    /**
     * Copies five fields of the guardian object into a new bean; missing keys become empty strings
     * through optString.
     */
    private ChatGuardianInfoBean undoChatGuardianInfo(JSONObject jsonItemGuardian) {

        ChatGuardianInfoBean chatGuardianInfoBean = new ChatGuardianInfoBean();
        if (!jsonItemGuardian.equals("")) {
            chatGuardianInfoBean.setUser_id(jsonItemGuardian.optString("user_id"));
            chatGuardianInfoBean.setUser_name(jsonItemGuardian.optString("user_name"));
            chatGuardianInfoBean.setMobile(jsonItemGuardian.optString("mobile"));
            chatGuardianInfoBean.setAddress(jsonItemGuardian.optString("address"));
            chatGuardianInfoBean.setUser_defined_avatar(jsonItemGuardian.optString("user_defined_avatar"));
        }
        return chatGuardianInfoBean;
    }

    /**
     * Copies the student's profile fields one by one into a new bean, with absent keys read as
     * empty strings.
     */
    private ChatStudentInfoBean undoChatStudentInfo(JSONObject jsonItemStudent) {

        ChatStudentInfoBean chatStudentInfoBean = new ChatStudentInfoBean();
        if (!jsonItemStudent.equals("")) {
            chatStudentInfoBean.setBirthday(jsonItemStudent.optString("birthday"));
            chatStudentInfoBean.setSchool_name(jsonItemStudent.optString("school_name"));
            chatStudentInfoBean.setFamily_role_name(jsonItemStudent.optString("family_role_name"));
            chatStudentInfoBean.setStudent_id(jsonItemStudent.optString("student_id"));
            chatStudentInfoBean.setClass_name(jsonItemStudent.optString("class_name"));
            chatStudentInfoBean.setSchool_id(jsonItemStudent.optString("school_id"));
            chatStudentInfoBean.setCity(jsonItemStudent.optString("city"));
            chatStudentInfoBean.setId(jsonItemStudent.optString("id"));
            chatStudentInfoBean.setUser_name(jsonItemStudent.optString("user_name"));
            chatStudentInfoBean.setClass_id(jsonItemStudent.optString("class_id"));
            chatStudentInfoBean.setAddress(jsonItemStudent.optString("address"));
            chatStudentInfoBean.setProvince(jsonItemStudent.optString("province"));
            chatStudentInfoBean.setUser_defined_avatar(jsonItemStudent.optString("user_defined_avatar"));
            chatStudentInfoBean.setUser_sex(jsonItemStudent.optString("user_sex"));
            chatStudentInfoBean.setDistrict(jsonItemStudent.optString("district"));
            chatStudentInfoBean.setUser_avatar(jsonItemStudent.optString("user_avatar"));
            chatStudentInfoBean.setFamily_role_customer(jsonItemStudent.optString("family_role_customer"));

        }
        return chatStudentInfoBean;
    }

    /**
     * Shared by the sender and receiver teacher notice types; expects "data" to be an array and
     * maps each element whole with jsonToBean, in order.
     */
    private List<TeacherMessageData> undoTeacherMessageList(JSONObject jsonObj) throws JSONException {
        List<TeacherMessageData> teacherListData = new ArrayList<>();
        JSONArray jsonTeacherArray=jsonObj.optJSONArray("data");
        for (int i = 0; i <jsonTeacherArray.length(); i++) {
            JSONObject jSONObjectMessage=jsonTeacherArray.getJSONObject(i);
            TeacherMessageData teacherMessageData=JsonUtilComm.jsonToBean(jSONObjectMessage.toString(),TeacherMessageData.class);
            teacherListData.add(teacherMessageData);
        }
        return teacherListData;
    }

    /**
     * Turns recipe_data, a list of days each holding a day_data list of dishes, into one MenuModel
     * per day and DayModel lists of dishes. It also replaces the cached day rows in
     * TEACHER_TIMELIST and dish rows in TEACHER_MENULIST for each day and class. The class id
     * comes from the first dish of a day, or from the saved preference when the day has no dishes.
     */
    private CommonalityModel undoRecipe(CommonalityModel commonality,JSONObject jsonObj) {
        MenuModel menuModel;
        List<MenuModel> menuModels = new ArrayList<>();
        List<DayModel>dayModels;
        // The logo is stored in obligate first, because each MenuModel and each TEACHER_TIMELIST
        // row below reads it back from there.
        commonality.setObligate(jsonObj.optString("logo"));//接收当前图片logo
        JSONArray array = jsonObj.optJSONArray("recipe_data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            JSONArray jsonArray = object.optJSONArray("day_data");
            menuModel = new MenuModel();
            menuModel.setDay_time(object.optString("day_time"));
            menuModel.setDay_week(object.optString("day_week"));
            menuModel.setLogo(commonality.getObligate());
            if (jsonArray.length() > 0) {
                // The first dish's class_id stands for the whole day.
                menuModel.setClass_id(jsonArray.optJSONObject(0).optString("class_id"));
            } else {
                // A day with no dishes clears both cached tables for that day, under the class id
                // saved in preferences, since no class id can be read from the reply.
                dbHelper.deletetab(object.optString("day_time"), "TEACHER_TIMELIST", mSharedPre.getClassId());
                dbHelper.deletetab(object.optString("day_time"), "TEACHER_MENULIST", mSharedPre.getClassId());
            }
            menuModels.add(menuModel);
            //先删除之前数据库
            if (jsonArray.length() > 0) {
                // The day row is deleted first so the insert below writes fresh values; it is only
                // inserted when findTimeId returns true.
                dbHelper.deletetab(object.optString("day_time"), "TEACHER_TIMELIST", jsonArray.optJSONObject(0).optString("class_id"));
                if (dbHelper.findTimeId(object.optString("day_time"), "TEACHER_TIMELIST", jsonArray.optJSONObject(0).optString("class_id"))) {
                    Map<String, Object> paramsH = new LinkedHashMap<>();
                    paramsH.put("day_time", object.optString("day_time"));
                    paramsH.put("logo", commonality.getObligate());
                    paramsH.put("day_week", object.optString("day_week"));
                    paramsH.put("class_id", jsonArray.optJSONObject(0).optString("class_id"));
                    dbHelper.CreateData("TEACHER_TIMELIST", paramsH);
                }
            }
            dayModels = new ArrayList<>();
            if (jsonArray.length() > 0) {
                // Old dishes for this day and class are deleted before the loop, so dishes dropped
                // by the server do not remain cached.
                dbHelper.deletetab(object.optString("day_time"), "TEACHER_MENULIST", jsonArray.optJSONObject(0).optString("class_id"));
            }
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject dayItem = jsonArray.optJSONObject(j);
                DayModel dayModel = new DayModel();
                dayModel.setId(dayItem.optString("id"));
                dayModel.setDinner_start(dayItem.optString("dinner_start"));
                dayModel.setDinner_end(dayItem.optString("dinner_end"));
                dayModel.setRecipe_name(dayItem.optString("recipe_name"));
                // Removing "amp;" turns an HTML-escaped "&amp;" back into "&". For example
                // "p.jpg?a=1&amp;b=2" becomes "p.jpg?a=1&b=2". Any other "amp;" text is removed
                // too.
                dayModel.setUrl(dayItem.optString("food_image").replaceAll("amp;", ""));
                dayModel.setClass_id(dayItem.optString("class_id"));
                dayModel.setClass_name(dayItem.optString("class_name"));
                // Removing "amp;" before splitting keeps the ";" of an escaped "&amp;" from
                // cutting a URL in two. For example "a.jpg?x=1&amp;y=2;b.jpg" yields the two
                // entries "a.jpg?x=1&y=2" and "b.jpg". An empty value leaves food_list unset.
                String food_image = dayItem.optString("food_image").replaceAll("amp;", "");
                if (!TextUtils.isEmpty(food_image)) {
                    dayModel.setFood_list(food_image.split(";"));
                }
                dayModel.setDay_week(object.optString("day_week"));
                dayModel.setDay_time(object.optString("day_time"));
                dayModels.add(dayModel);

                // Each dish is inserted only when findId returns true for its day, class and id,
                // and the stored image text has its "amp;" removed the same way as above.
                if (dbHelper.findId(object.optString("day_time"), "TEACHER_MENULIST", dayItem.optString("class_id"), dayItem.optString("id"))) {
                    Map<String, Object> paramsH = new LinkedHashMap<>();
                    paramsH.put("id", dayItem.optString("id"));
                    paramsH.put("dinner_start", dayItem.optString("dinner_start"));
                    paramsH.put("dinner_end", dayItem.optString("dinner_end"));
                    paramsH.put("recipe_name", dayItem.optString("recipe_name"));
                    paramsH.put("food_image", dayItem.optString("food_image").replaceAll("amp;", ""));
                    paramsH.put("class_id", dayItem.optString("class_id"));
                    paramsH.put("class_name", dayItem.optString("class_name"));
                    paramsH.put("day_time", object.optString("day_time"));
                    paramsH.put("day_week", object.optString("day_week"));
                    dbHelper.CreateData("TEACHER_MENULIST", paramsH);
                }
            }
            // Called once per day, so after the loop the model holds only the last day's dish
            // list, while menuModels keeps every day.
            commonality.setDayModels(dayModels);
        }
        commonality.setMenuModels(menuModels);
        return commonality;
    }
}
