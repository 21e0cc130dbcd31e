/*
 * Turns server JSON replies into ApiResponse objects for the rest of the app. Most parse methods
 * bind the reply to a generic BaseNetData envelope, read its result code, and map that code to a
 * numeric status plus a ResponseEntity. That entity carries either the payload or a localized
 * failure message from the application's string resources. Entity payloads usually sit one level
 * deeper in BaseNetEntityData, paged lists in BaseNetListData with a total, and a few replies bind
 * the payload directly. The class is a lazily created singleton that keeps no per-call state, and
 * two helpers at the end scan parsed lists for folder entries.
 */
package com.dallalix.teldatro.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallalix.teldatro.BaseApplication;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.gson.BaseFlowDetailEntity;
import com.dallalix.teldatro.gson.BaseFlowListEntity;
import com.dallalix.teldatro.gson.BaseNetData;
import com.dallalix.teldatro.gson.BaseNetEntityData;
import com.dallalix.teldatro.gson.BaseNetListData;
import com.dallalix.teldatro.gson.BaseOperateEntity;
import com.dallalix.teldatro.gson.BaseUploadEntity;
import com.dallalix.teldatro.gson.BaseVersionEntity;
import com.dallalix.teldatro.model.AlarmInfor;
import com.dallalix.teldatro.model.Category;
import com.dallalix.teldatro.model.CheckCenterOperateResultData;
import com.dallalix.teldatro.model.CheckProblemData;
import com.dallalix.teldatro.model.CheckingCenterData;
import com.dallalix.teldatro.model.Comments;
import com.dallalix.teldatro.model.CourseInfor;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.model.FlowChartData;
import com.dallalix.teldatro.model.Parker;
import com.dallalix.teldatro.model.PictureInfo;
import com.dallalix.teldatro.model.Pictures;
import com.dallalix.teldatro.model.Poster;
import com.dallalix.teldatro.model.PresetsData;
import com.dallalix.teldatro.model.PresettingInfo;
import com.dallalix.teldatro.model.ProblemOperateData;
import com.dallalix.teldatro.model.Scenes;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.dallalix.teldatro.model.ShakeInitData;
import com.dallalix.teldatro.model.ShopCategory;
import com.dallalix.teldatro.model.ShopStatus;
import com.dallalix.teldatro.model.SignInfor;
import com.dallalix.teldatro.model.SignTimes;
import com.dallalix.teldatro.model.SingleScene;
import com.dallalix.teldatro.model.UnFinishedData;
import com.dallalix.teldatro.model.User;
import com.dallalix.teldatro.model.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态码：24577 成功，24578 失败
 */
public class ResponseParser {

    /**
     * Private, so the only way to get an instance is getInstance; the class holds no instance
     * fields, so one shared object serves every caller.
     */
    private ResponseParser() {}
    /**
     * Volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null reference without taking the lock is guaranteed to see a fully constructed object,
     * not one whose construction is still being published.
     */
    private static volatile ResponseParser instance = null;

    public static ResponseParser getInstance() {
        // The first, unlocked check lets every call after the first return without synchronizing.
        // Only the very first callers, which all see null, contend for the class lock.
        if(instance == null) {
            synchronized (ResponseParser.class) {
                // Re-checked under the lock because two threads can both pass the outer null test;
                // without this second test each of them would construct its own ResponseParser and
                // one would overwrite the other.
                if(instance == null) {
                    instance = new ResponseParser();
                }

            }

        }

        return instance;
    }

    /**
     * Simple class name, "ResponseParser", for use as a log tag.
     */
    public static final String TAG = ResponseParser.class.getSimpleName();
    /**
     * Server result code for a rejected token. Unlike every other code, it is copied into the
     * failure message as-is instead of being turned into localized text. A caller can therefore
     * recognise it by comparing getFailureMsg with this constant, whatever the device language is.
     */
    public static final String INVALID_TOKEN_CODE = "INVALID_TOKEN";


    /**
     * 解析待办事项数据---通用方法
     */
    public ApiResponse<UnFinishedData> parseUnFinishedData(String result) {
        // Binds the payload straight into BaseNetData<UnFinishedData>, with no inner entity
        // wrapper, and recognises only the ok code. Every other non-empty code, NO_DATA and
        // INVALID_TOKEN included, becomes 24578 with the generic error_please_again message.
        ApiResponse<UnFinishedData> responseData = new ApiResponse<>();
        ResponseEntity<UnFinishedData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // a real UnFinishedData instead of a LinkedTreeMap. The input must be a JSON object:
        // malformed JSON makes Gson throw JsonSyntaxException, which is not caught here and
        // reaches the caller.
        BaseNetData<UnFinishedData> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<UnFinishedData>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        // TextUtils.isEmpty already returns true for null as well as for a zero-length string. A
        // reply whose result field is missing or blank is treated as unreadable, reported as 24578
        // with get_data_exception, and returned before any payload is touched.
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        // The check is case-insensitive, so ok, OK and Ok all count as success. The payload is
        // forwarded exactly as Gson produced it, so it is null if the reply carried no data.
        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setSuccessEntity(baseNetData.getData());
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析图片信息-----通用方法
     */
    public ApiResponse<PictureInfo> parsePictureInfo(String result) {
        // Single-entity variant. On ok the payload is read through two getData calls, first the
        // envelope and then BaseNetEntityData. NO_DATA is reported as a failure with the no_data
        // message rather than as an empty success.
        ApiResponse<PictureInfo> responseData = new ApiResponse<>();
        ResponseEntity<PictureInfo> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // The token nests three generic levels. Removing the middle BaseNetEntityData level would
        // change which JSON object Gson binds to PictureInfo.
        BaseNetData<BaseNetEntityData<PictureInfo>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<PictureInfo>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        // On ok the reply must carry the outer data wrapper, because the inner getData is called
        // on it directly with no null test.
        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析图片信息-----通用方法
     */
    public ApiResponse<PictureInfo> parsePictureInfoList(String result) {
        // List counterpart of parsePictureInfo, parsed with fastjson rather than Gson. On success
        // it forwards only the list, never a total. NO_DATA counts as success with an empty page.
        ApiResponse<PictureInfo> responseData = new ApiResponse<>();
        ResponseEntity<PictureInfo> responseEntity = new ResponseEntity<>();
        // fastjson's parseObject accepts any java.lang.reflect.Type. Here the Gson TypeToken only
        // captures the nested generic type BaseNetData<BaseNetListData<PictureInfo>> for fastjson
        // to bind.
        BaseNetData<BaseNetListData<PictureInfo>> baseNetData = JSON.parseObject(result,
                new TypeToken<BaseNetData<BaseNetListData<PictureInfo>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // getTotal is not read on this path, so setTotalCount is never called for a successful
            // reply. Callers needing a count must use the list size.
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            responseData.setStatusCode(24577);
            List<PictureInfo> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析处理问题---通用方法
     */
    public ApiResponse<ProblemOperateData> parseProblemOperateData(String result) {
        // Same flow as parsePictureInfo, for a ProblemOperateData entity. ok yields the inner
        // entity, exact-case NO_DATA yields the no_data failure, and any other non-empty code
        // yields error_please_again.
        ApiResponse<ProblemOperateData> responseData = new ApiResponse<>();
        ResponseEntity<ProblemOperateData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // Gson binds to ProblemOperateData only the object inside BaseNetEntityData. Fields
        // sitting next to the wrapper in the reply are not seen by the entity.
        BaseNetData<BaseNetEntityData<ProblemOperateData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<ProblemOperateData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The unwrapped entity is the success payload. No total or list is set, because this
            // reply describes a single item.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析用户列表数据---通用方法
     */
    public ApiResponse<User> parseUserList(String result) {
        // Paged User list, parsed with fastjson. ok copies both total and page. NO_DATA becomes a
        // successful empty page with total 0. INVALID_TOKEN has no branch of its own here and
        // surfaces only as error_please_again.
        ApiResponse<User> responseData = new ApiResponse<>();
        ResponseEntity<User> responseEntity = new ResponseEntity<>();
        // fastjson binds the same generic structure that parseUserPage binds with Gson, so the two
        // methods expect replies of one shape but differ in their NO_DATA outcome.
        BaseNetData<BaseNetListData<User>> baseNetData = JSON.parseObject(result,
                new TypeToken<BaseNetData<BaseNetListData<User>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The total comes from the list wrapper, not from the page size, and may be larger.
            // For example, a total of 57 with 20 users in this page gives totalCount 57 and a list
            // of 20.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            responseData.setStatusCode(24577);
            List<User> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析摇一摇检查打印的数据---通用方法
     */
    public ApiResponse<ShakeCheckEntity> parseShakeCheckEntity(String result) {
        // Besides ok, three scene-related codes get their own messages. All three, and every
        // unlisted code, share status 24578, so a caller can tell them apart only by message text.
        ApiResponse<ShakeCheckEntity> responseData = new ApiResponse<>();
        ResponseEntity<ShakeCheckEntity> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // The entity sits inside BaseNetEntityData, so success reads getData twice, as in the
        // other single-entity parsers.
        BaseNetData<BaseNetEntityData<ShakeCheckEntity>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<ShakeCheckEntity>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("HAND_CAPTURE_SCENE")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.picture_need_manually_upload));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DELETED_SCENE")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.scene_has_been_deleted));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DISABLED_SCENE")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.scene_does_not_apply_in_the_store));
            responseData.setResponseEntity(responseEntity);
        } else {
            // Fallback for any other code, including INVALID_TOKEN, which this method does not
            // pass through as its raw code.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析商家类别列表---通用方法
     */
    public ApiResponse<ShopCategory> parseShopCategoryList(String result) {
        // Standard list mapping for ShopCategory. ok fills total and page, NO_DATA gives an empty
        // successful page, and other codes fail with error_please_again. INVALID_TOKEN is not
        // singled out, so a rejected token shows only as the generic message.
        ApiResponse<ShopCategory> responseData = new ApiResponse<>();
        ResponseEntity<ShopCategory> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<ShopCategory>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<ShopCategory>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // Total first, then list. Both read the same BaseNetListData, so the order of the two
            // setters has no effect.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // A new ArrayList is built for each call, so a caller may add to the returned list
            // without affecting any other response.
            responseData.setStatusCode(24577);
            List<ShopCategory> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析问题列表----通用方法
     */
    public ApiResponse<CheckProblemData> parseCheckProblemList(String result) {
        // Same shape as parseShopCategoryList. The element type the TypeToken binds,
        // CheckProblemData, is the only difference.
        ApiResponse<CheckProblemData> responseData = new ApiResponse<>();
        ResponseEntity<CheckProblemData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<CheckProblemData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<CheckProblemData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // On ok the list wrapper must be present. Both getTotal and getData are called on it
            // without a null test.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // An empty list rather than null, so a caller can iterate the success list on the
            // NO_DATA path without checking it first.
            responseData.setStatusCode(24577);
            List<CheckProblemData> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析类别列表---通用方法
     */
    public ApiResponse<Category> parseCategoryList(String result) {
        // Same mapping again, for Category. INVALID_TOKEN and every other code besides ok and
        // NO_DATA end in error_please_again.
        ApiResponse<Category> responseData = new ApiResponse<>();
        ResponseEntity<Category> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Category>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Category>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // getTotal on the list wrapper is the only source of the count. The parser never
            // compares it with the size of the list it forwards.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // Success status even though nothing was found, matching the other list parsers whose
            // NO_DATA branch returns an empty page.
            responseData.setStatusCode(24577);
            List<Category> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析通过,拒绝等操作----通用方法
     */
    public ApiResponse<BaseOperateEntity> parseBaseOperateEntity(String result) {
        // The payload binds directly into BaseOperateEntity, without an inner wrapper. This method
        // maps the widest set of server codes in the class to specific messages. Every failure
        // still uses 24578, so the message string is the only output that tells them apart.
        ApiResponse<BaseOperateEntity> responseData = new ApiResponse<>();
        ResponseEntity<BaseOperateEntity> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // Single wrapping level: the TypeToken is BaseNetData<BaseOperateEntity>, and success
        // forwards getData() as it is.
        BaseNetData<BaseOperateEntity> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseOperateEntity>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        // The branches are tested top to bottom with case-insensitive matching, and the first
        // match wins. Moving a branch can therefore change which message a code receives.
        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setSuccessEntity(baseNetData.getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("UNKNOWN_EMAIL")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.can_not_find_mailbox_corresponding_to_user));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("EXCEPTION")) {
            responseData.setStatusCode(24578);
            // EXCEPTION is answered with the server_error resource.
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.server_error));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.could_not_find_comment_device));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_FILE_FORMAT")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.file_type_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_PERMISSION")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_permissions));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("PASSWD_ERROR")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.original_password_error));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("USERNAME_REGISTERED")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.username_already_exists));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DEVICE_REGISTERED")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.device_has_been_registered));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_MAC")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.serial_number_invalid_can_not_registered));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DEVICE_OFFLINE")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.device_no_power_or_network_operation_fails));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("UNSUPPORT_OPERATION")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.enterprise_users_can_not_registered));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_EMAIL_FORMAT")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_address_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("EMAIL_INVALID")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_address_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("PASSWD_ERROR")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.original_password_error));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_relevant_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("EXCEPTION")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.server_side_exception));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DUPLICATE_SUBMIT")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.can_not_repeated_to_submit));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("DEVICE_INITIALIZED")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.device_is_initialized_try_again));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析设备列表----通用方法
     */
    public ApiResponse<Device> parseDeviceList(String result) {
        // Device list mapping that also passes INVALID_TOKEN through. Its NO_DATA branch is a
        // success that carries the no_data text as well.
        ApiResponse<Device> responseData = new ApiResponse<>();
        ResponseEntity<Device> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Device>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Device>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            // The page is what hasFolderDevice expects as input. That helper reads getType on each
            // Device to find folders.
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // Status is success with an empty list and total 0, yet failureMsg is also set to
            // no_data. A caller can show a no-data hint without treating the reply as an error,
            // but code that reads failureMsg only on failure will not see it.
            responseData.setStatusCode(24577);
            List<Device> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析点检中心数据列表----通用方法
     */
    public ApiResponse<CheckingCenterData> parseCheckingCenterList(String result) {
        // Same as parseDeviceList, for CheckingCenterData, but without the INVALID_TOKEN branch. A
        // rejected token here ends in error_please_again rather than the raw code.
        ApiResponse<CheckingCenterData> responseData = new ApiResponse<>();
        ResponseEntity<CheckingCenterData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<CheckingCenterData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<CheckingCenterData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {

            responseData.setStatusCode(24577);
            // Total and page come from the same list wrapper, which must be present on ok.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            responseData.setStatusCode(24577);
            List<CheckingCenterData> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            // As in parseDeviceList, the no_data text rides along with a success status and an
            // empty list.
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析场景列表----通用方法
     */
    public ApiResponse<Scenes> parseScenesList(String result) {
        // Unlike most list parsers here, NO_DATA is a failure. The caller gets 24578 with the
        // no_data message, and the success list is never set on that path, so the status must be
        // checked before reading any list.
        ApiResponse<Scenes> responseData = new ApiResponse<>();
        ResponseEntity<Scenes> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Scenes>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Scenes>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // On success both total and page are forwarded. The total can exceed the page size
            // when the reply is one page of several.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // Case-insensitive, yet it still yields failure. The shared list pattern of an empty
            // success is not used for scenes.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析收藏商家列表----通用方法
     */
    public ApiResponse<FavorShop> parseFavorShopList(String result) {
        // FavorShop list. ok fills page and total, INVALID_TOKEN passes the raw code through, and
        // NO_DATA is an empty success with total 0.
        ApiResponse<FavorShop> responseData = new ApiResponse<>();
        ResponseEntity<FavorShop> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<FavorShop>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<FavorShop>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // Successful empty page, so a caller that only checks for 24577 treats "no favourites"
            // like any other page.
            responseData.setStatusCode(24577);
            List<FavorShop> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析图片列表----通用方法
     */
    public ApiResponse<Pictures> parsePicturesList(String result) {
        // Pictures list parsed with Gson. Unlike parsePictureInfoList it also forwards the total.
        // hasFolderPictures takes a list of the same element type.
        ApiResponse<Pictures> responseData = new ApiResponse<>();
        ResponseEntity<Pictures> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Pictures>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Pictures>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // getTotal comes from the list wrapper. For example, a wrapper with total 3 and three
            // Pictures yields totalCount 3 and that three-item list.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // NO_DATA is an empty success with total 0, as in parsePictureInfoList.
            responseData.setStatusCode(24577);
            List<Pictures> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析巡店人列表----通用方法
     */
    public ApiResponse<Parker> parseParkerList(String result) {
        // Parker list in which NO_DATA is a failure and INVALID_TOKEN passes through.
        // INVALID_TOKEN is tested after NO_DATA, which has no effect because the codes differ.
        ApiResponse<Parker> responseData = new ApiResponse<>();
        ResponseEntity<Parker> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Parker>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Parker>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // Count and page are forwarded on ok. Both calls need the list wrapper to be present.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            // A failure with no_data and no list set, so callers must check the status before
            // reading the list.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析登陆----通用方法
     */
    public ApiResponse<User> parseUserEntity(String result) {
        // Binds with fastjson into BaseNetData<BaseNetEntityData<User>>. Most codes map to 24578
        // with a message. Two review-state codes get their own statuses and still carry the User
        // payload.
        ApiResponse<User> responseData = new ApiResponse<>();
        ResponseEntity<User> responseEntity = new ResponseEntity<>();
        // fastjson again takes the TypeToken's Type. The generic type matches parseParkerEntity's
        // nesting, with User in place of Parker.
        BaseNetData<BaseNetEntityData<User>> baseNetData = JSON.parseObject(result,
                new TypeToken<BaseNetData<BaseNetEntityData<User>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        // A String switch compares with equals, so matching here is case-sensitive. Only
        // lower-case ok succeeds, and NO_DATA must be upper-case, while the if-chains elsewhere
        // accept OK too.
        switch (resultCode) {
            case "ok":
                //登录成功
                responseData.setStatusCode(24577);
                // Reads both getData levels. A reply with ok but no data wrapper cannot be handled
                // on this path.
                responseEntity.setSuccessEntity(baseNetData.getData().getData());
                responseData.setResponseEntity(responseEntity);
                break;
            case "EMAIL_NOT_NULL":
                //邮箱为空
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_cannot_be_empty));
                responseData.setResponseEntity(responseEntity);
                break;
            case "NO_DATA":
                //无数据
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
                responseData.setResponseEntity(responseEntity);
                break;
            case "PASSWORD_NOT_NULL":
                //密码为空
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.password_can_not_be_empty));
                responseData.setResponseEntity(responseEntity);
                break;
            // A case label must be a compile-time constant. INVALID_TOKEN_CODE qualifies because
            // it is a static final String initialised with a literal.
            case INVALID_TOKEN_CODE:
                //token
                responseData.setStatusCode(24578);
                // The raw code is stored, as in the if-chain parsers, so token handling can match
                // it by value.
                responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
                responseData.setResponseEntity(responseEntity);
                break;
            case "LOGIN_FAILED":
                //用户名或密码错误
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.login_failed_username_password_error));
                responseData.setResponseEntity(responseEntity);
                break;
            case "EMAIL_REGISTERED":
                //邮箱已被注册
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_has_been_registered));
                responseData.setResponseEntity(responseEntity);
                break;
            // INVALID_EMAIL_FORMAT gets mailbox_format_not_correct here, while EMAIL_INVALID below
            // gets mailbox_address_not_valid, so the two codes produce different texts in this
            // method.
            case "INVALID_EMAIL_FORMAT":
                //邮箱格式有误
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_format_not_correct));
                responseData.setResponseEntity(responseEntity);
                break;
            case "EMAIL_INVALID":
                //邮箱地址无效
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_address_not_valid));
                responseData.setResponseEntity(responseEntity);
                break;
            // USERNAME_REGISTERED uses username_has_been_registered here, a different resource
            // from the username_already_exists used in parseBaseOperateEntity.
            case "USERNAME_REGISTERED":
                //用户名已被注册
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.username_has_been_registered));
                responseData.setResponseEntity(responseEntity);
                break;
            case "INVALID_PHONE_FORMAT":
                //手机号格式错误
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.phone_number_not_correct));
                responseData.setResponseEntity(responseEntity);
                break;
            case "PHONE_REGISTERED":
                //手机号已被注册
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.phone_number_has_been_registered));
                responseData.setResponseEntity(responseEntity);
                break;
            case "INPUT_FAILED":
                //验证码输入错误
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.verification_code_input_error));
                responseData.setResponseEntity(responseEntity);
                break;
            case "EXPIRE":
                //验证码失效
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.verification_code_has_expired));
                responseData.setResponseEntity(responseEntity);
                break;
            case "USER_EXPIRED":
                //用户已过期，请联系上级用户
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.account_has_expired_contact_superior));
                responseData.setResponseEntity(responseEntity);
                break;
            // Status 24582 sets both a message and the User payload, so the caller has the
            // pending-review text and the account data together. This path also reads the nested
            // data, so it needs the wrapper just as ok does.
            case "USER_UNCHECK":
                //用户待审核
                responseData.setStatusCode(24582);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.message_register_audit));
                responseEntity.setSuccessEntity(baseNetData.getData().getData());
                responseData.setResponseEntity(responseEntity);
                break;
            // Status 24583 for a failed review. It again carries the User alongside the message,
            // so the caller can tell this state apart from a plain 24578 failure and still read
            // the account.
            case "USER_UNPASS":
                //用户审核未通过
                responseData.setStatusCode(24583);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.unfortunately_audit_failure_re_apply));
                responseEntity.setSuccessEntity(baseNetData.getData().getData());
                responseData.setResponseEntity(responseEntity);
                break;
            // Any unlisted code, or a listed code in other letter case, lands here with
            // error_please_again.
            default:
                responseData.setStatusCode(24578);
                responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
                responseData.setResponseEntity(responseEntity);
                break;
        }
        return responseData;
    }


    /**
     * 解析场景----通用方法
     */
    public ApiResponse<SingleScene> parseSingleScene(String result) {
        // SingleScene entity. ok yields the inner entity, NO_DATA must match in exact case, and
        // every other code yields error_please_again.
        ApiResponse<SingleScene> responseData = new ApiResponse<>();
        ResponseEntity<SingleScene> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetEntityData<SingleScene>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<SingleScene>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // Two getData calls unwrap the envelope and then BaseNetEntityData, so the payload is
            // the scene itself.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            // INVALID_TOKEN has no branch here and ends with the generic message.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析通用信息----通用方法
     */
    public ApiResponse parseBaseResult(String result) {
        // Status-only parse. setResponseEntity is never called on any path, so callers can read
        // only the status code.
        ApiResponse responseData = new ApiResponse<>();
        Gson gson = new Gson();
        // With a raw TypeToken<BaseNetData>, Gson has no payload type, so any data field is bound
        // as a generic map or list. Only getResult is used here.
        BaseNetData baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            // A missing or blank code is a failure with no message at all, unlike the typed
            // parsers, which attach get_data_exception.
            responseData.setStatusCode(24578);
            return responseData;
        }

        // Case-insensitive ok gives 24577. Every other code, including NO_DATA and INVALID_TOKEN,
        // gives 24578, with nothing else to tell them apart.
        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
        } else {
            responseData.setStatusCode(24578);
        }
        return responseData;
    }


    /**
     * 解析流量店，非流量店----通用方法
     */
    public ApiResponse<ShopStatus> parseShopStatus(String result) {
        // ShopStatus entity, mapped the same way as parseSingleScene: case-insensitive ok,
        // exact-case NO_DATA, and a generic fallback.
        ApiResponse<ShopStatus> responseData = new ApiResponse<>();
        ResponseEntity<ShopStatus> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetEntityData<ShopStatus>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<ShopStatus>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The ShopStatus is the inner data of BaseNetEntityData, reached through two getData
            // calls.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            // Codes other than ok and exact NO_DATA, including INVALID_TOKEN, fall here.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析点检期间点检操作的通过等操作返回的数据----通用方法
     */
    public ApiResponse<CheckCenterOperateResultData> parseCheckCenterOperateResult(String result) {

        // Result of an operation on a check centre item, bound as a CheckCenterOperateResultData
        // inside BaseNetEntityData. Its three-way mapping matches parseShopStatus.
        ApiResponse<CheckCenterOperateResultData> responseData = new ApiResponse<>();
        ResponseEntity<CheckCenterOperateResultData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetEntityData<CheckCenterOperateResultData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<CheckCenterOperateResultData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The unwrapped result is the success entity. No total or list is involved.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            // Exact-case NO_DATA, reported as a failure with no_data.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析巡店人实体----通用方法
     */
    public ApiResponse<Parker> parseParkerEntity(String result) {
        // Parker entity with no NO_DATA branch, so NO_DATA falls to error_please_again.
        // NO_PERMISSION gets no_permissions, and INVALID_TOKEN passes the raw code.
        ApiResponse<Parker> responseData = new ApiResponse<>();
        ResponseEntity<Parker> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetEntityData<Parker>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<Parker>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The inner Parker is forwarded. Its list counterpart, parseParkerList, binds the same
            // element type through BaseNetListData instead.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_PERMISSION")) {
            //没有权限
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_permissions));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            // The raw code goes into the failure message, so it can be matched against
            // INVALID_TOKEN_CODE.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析评论列表----通用方法
     */
    public ApiResponse<Comments> parseCommentsList(String result) {
        // Comments list where NO_DATA is a failure. INVALID_PARAMETER and INVALID_NO_DATA get
        // their own messages, and INVALID_TOKEN is not singled out.
        ApiResponse<Comments> responseData = new ApiResponse<>();
        ResponseEntity<Comments> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<Comments>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<Comments>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // ok forwards total and page from the list wrapper.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.could_not_find_comment_device));
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }


    /**
     * 解析主管下面的流程图数据列表
     *
     * @param result 带待办条目数的流程图数据列表
     */
    public ApiResponse<BaseFlowListEntity<FlowChartData>> parseFlowChartList(String result) {
        // The success payload is the whole BaseFlowListEntity, set with setSuccessEntity rather
        // than as a list. The response's type parameter is that wrapper, and callers read the flow
        // chart items from it.
        ApiResponse<BaseFlowListEntity<FlowChartData>> responseData = new ApiResponse<>();
        ResponseEntity<BaseFlowListEntity<FlowChartData>> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        // Single generic level under the envelope: BaseFlowListEntity<FlowChartData> is bound
        // directly as BaseNetData's data.
        BaseNetData<BaseFlowListEntity<FlowChartData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseFlowListEntity<FlowChartData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // getData() is forwarded as it is. No total is set on ResponseEntity, so any count
            // stays inside the wrapper.
            responseEntity.setSuccessEntity(baseNetData.getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.could_not_find_comment_device));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }

        return responseData;
    }

    /**
     * 解析所选指定流程图
     *
     * @param result 带待办条目数的流程图数据列表
     */
    public ApiResponse<BaseFlowDetailEntity<FlowChartData>> parseFlowChartDetail(String result) {
        // Same code mapping as parseFlowChartList; only the payload wrapper differs,
        // BaseFlowDetailEntity<FlowChartData>.
        ApiResponse<BaseFlowDetailEntity<FlowChartData>> responseData = new ApiResponse<>();
        ResponseEntity<BaseFlowDetailEntity<FlowChartData>> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseFlowDetailEntity<FlowChartData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseFlowDetailEntity<FlowChartData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The detail wrapper itself is the success entity, so a caller unwraps FlowChartData
            // from it.
            responseEntity.setSuccessEntity(baseNetData.getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("INVALID_NO_DATA")) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.could_not_find_comment_device));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            // The raw code goes through, as in parseFlowChartList.
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }

        return responseData;
    }


    /**
     * 解析用户作用域分页列表----通用方法
     */
    public ApiResponse<User> parseUserPage(String result) {
        // Gson counterpart of parseUserList with different NO_DATA handling. Here NO_DATA is a
        // failure with no_data, and INVALID_TOKEN passes through.
        ApiResponse<User> responseData = new ApiResponse<>();
        ResponseEntity<User> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<User>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<User>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // Total and page both come from the list wrapper on ok.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析摇一摇检查打印数据分页列表----通用方法
     */
    public ApiResponse<ShakeCheckEntity> parseShakeCheckPage(String result) {
        // Paged ShakeCheckEntity list. NO_DATA is an empty success with total 0, and INVALID_TOKEN
        // passes the raw code.
        ApiResponse<ShakeCheckEntity> responseData = new ApiResponse<>();
        ResponseEntity<ShakeCheckEntity> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<ShakeCheckEntity>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<ShakeCheckEntity>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The page and its total come from the list wrapper. The single-item form of this type
            // is handled by parseShakeCheckEntity through BaseNetEntityData.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24577);
            // A fresh empty list per call, so an empty result can be shown without a failure path.
            List<ShakeCheckEntity> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析摇一摇检查打印初始化数据---通用方法
     */
    public ApiResponse<ShakeInitData> parseShakeInitData(String result) {
        // ShakeInitData entity. It has the single-entity mapping plus an INVALID_TOKEN branch that
        // passes the raw code.
        ApiResponse<ShakeInitData> responseData = new ApiResponse<>();
        ResponseEntity<ShakeInitData> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetEntityData<ShakeInitData>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetEntityData<ShakeInitData>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // The inner entity is forwarded after unwrapping both levels.
            responseEntity.setSuccessEntity(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equals("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

    /**
     * 解析摇一摇列表---通用方法
     */
    public ApiResponse<ShakeCheckEntity> parseShakeCheckListPage(String result) {
        // Same mapping as parseShakeCheckPage, statement for statement, with the same bound type.
        // The two methods return equivalent results for the same input.
        ApiResponse<ShakeCheckEntity> responseData = new ApiResponse<>();
        ResponseEntity<ShakeCheckEntity> responseEntity = new ResponseEntity<>();
        Gson gson = new Gson();
        BaseNetData<BaseNetListData<ShakeCheckEntity>> baseNetData = gson.fromJson(result,
                new TypeToken<BaseNetData<BaseNetListData<ShakeCheckEntity>>>() {
                }.getType());
        String resultCode = baseNetData.getResult();
        if (null == resultCode || TextUtils.isEmpty(resultCode)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
            responseData.setResponseEntity(responseEntity);
            return responseData;
        }

        if (resultCode.equalsIgnoreCase("ok")) {
            responseData.setStatusCode(24577);
            // Total and page come from the list wrapper, which must be present on ok.
            responseEntity.setTotalCount(baseNetData.getData().getTotal());
            responseEntity.setSuccessList(baseNetData.getData().getData());
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
            //无数据
            responseData.setStatusCode(24577);
            // NO_DATA gives an empty successful page with total 0, as in parseShakeCheckPage.
            List<ShakeCheckEntity> listData = new ArrayList<>();
            responseEntity.setTotalCount(0);
            responseEntity.setSuccessList(listData);
            responseData.setResponseEntity(responseEntity);
        } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
            responseData.setResponseEntity(responseEntity);
        } else {
            responseData.setStatusCode(24578);
            responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
            responseData.setResponseEntity(responseEntity);
        }
        return responseData;
    }

      /**
       * 解析文件上传
       */
      public ApiResponse<BaseUploadEntity> parseUploadResult (String result){
          // The upload reply binds directly into BaseUploadEntity. Its failure mapping follows
          // parseBaseOperateEntity's code list, except that NO_DATA gives no_data and there are no
          // EXCEPTION, DUPLICATE_SUBMIT or DEVICE_INITIALIZED branches, so those three codes get
          // error_please_again.
          ApiResponse<BaseUploadEntity> responseData = new ApiResponse<>();
          ResponseEntity<BaseUploadEntity> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          // One wrapping level, so success forwards getData() with no inner unwrapping.
          BaseNetData<BaseUploadEntity> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseUploadEntity>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          // A missing or blank code returns early with get_data_exception, before any of the
          // upload-specific branches.
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }
          if (resultCode.equalsIgnoreCase("ok")) {
              //上传成功
              responseData.setStatusCode(24577);
              responseEntity.setSuccessEntity(baseNetData.getData());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("UNKNOWN_EMAIL")) {
              //未知的邮箱
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.can_not_find_mailbox_corresponding_to_user));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_NO_DATA")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.could_not_find_comment_device));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
              // INVALID_TOKEN keeps its raw code in the message, so it can be detected by value.
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_FILE_FORMAT")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.file_type_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NO_PERMISSION")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_permissions));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("PASSWD_ERROR")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.original_password_error));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("USERNAME_REGISTERED")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.username_already_exists));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("DEVICE_REGISTERED")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.device_has_been_registered));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_MAC")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.serial_number_invalid_can_not_registered));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("DEVICE_OFFLINE")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.device_no_power_or_network_operation_fails));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("UNSUPPORT_OPERATION")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.enterprise_users_can_not_registered));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_EMAIL_FORMAT")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_address_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("EMAIL_INVALID")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.mailbox_address_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("PASSWD_ERROR")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.original_password_error));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
              //无数据
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析预设点列表
       */
      public ApiResponse<PresetsData> parsePresetsList (String result){
          // PresetsData list. ok fills total and page, NO_DATA is an empty success, and
          // INVALID_TOKEN is not singled out.
          ApiResponse<PresetsData> responseData = new ApiResponse<>();
          ResponseEntity<PresetsData> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseNetListData<PresetsData>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<PresetsData>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }

          if (resultCode.equalsIgnoreCase("ok")) {
              responseData.setStatusCode(24577);
              // The total comes from the wrapper, independent of the number of presets forwarded.
              responseEntity.setTotalCount(baseNetData.getData().getTotal());
              responseEntity.setSuccessList(baseNetData.getData().getData());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
              // NO_DATA gives 24577 with an empty list and total 0.
              responseData.setStatusCode(24577);
              List<PresetsData> listData = new ArrayList<>();
              responseEntity.setTotalCount(0);
              responseEntity.setSuccessList(listData);
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析版本信息数据---通用方法
       */
      public ApiResponse<Version> parseVersionInfo (String result){
          // Binds into BaseVersionEntity and forwards its getVersion() as the success entity, so
          // the response is typed on Version rather than on the wrapper.
          ApiResponse<Version> responseData = new ApiResponse<>();
          ResponseEntity<Version> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseVersionEntity> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseVersionEntity>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }

          if (resultCode.equalsIgnoreCase("ok")) {
              responseData.setStatusCode(24577);
              // On ok the BaseVersionEntity must be present, because getVersion is called on it
              // directly.
              responseEntity.setSuccessEntity(baseNetData.getData().getVersion());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NOT_SUPPORTTED_PLATFORM")) {
              //平台不支持
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg("平台不支持");
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase(INVALID_TOKEN_CODE)) {
              // The raw token code goes through, as in the other parsers that single it out.
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(INVALID_TOKEN_CODE);
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析预置位信息列表
       */
      public ApiResponse<PresettingInfo> parsePresettingInfoList (String result){
          // PresettingInfo list. NO_DATA is a failure with no_data, INVALID_PARAMETER has its own
          // message, and other codes get error_please_again.
          ApiResponse<PresettingInfo> responseData = new ApiResponse<>();
          ResponseEntity<PresettingInfo> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseNetListData<PresettingInfo>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<PresettingInfo>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }

          if (resultCode.equalsIgnoreCase("ok")) {
              responseData.setStatusCode(24577);
              // ok forwards total and page from the list wrapper.
              responseEntity.setTotalCount(baseNetData.getData().getTotal());
              responseEntity.setSuccessList(baseNetData.getData().getData());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
              // Failure with no list, so the status must be checked before any list is read.
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析报警信息
       */
      public ApiResponse<AlarmInfor> parseAlarmInforList (String result){
          // AlarmInfor list. ok forwards page and total, exact-case NO_DATA is a failure with
          // no_data, and other codes get the generic message.
          ApiResponse<AlarmInfor> responseData = new ApiResponse<>();
          ResponseEntity<AlarmInfor> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseNetListData<AlarmInfor>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<AlarmInfor>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }

          if (resultCode.equalsIgnoreCase("ok")) {
              responseData.setStatusCode(24577);
              // Here the list is set before the total. Both read the same wrapper, so the order
              // has no effect.
              responseEntity.setSuccessList(baseNetData.getData().getData());
              responseEntity.setTotalCount(baseNetData.getData().getTotal());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equals("NO_DATA")) {
              //无数据
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析报警信息
       */
      public ApiResponse parseAlarmSendResult (String result){
          // Raw ApiResponse and ResponseEntity types. The reply is bound to the alarm list type,
          // but only its result code is read. ok gives 24577 with no message or payload,
          // eversended gives 24579, and anything else gives 24578 with error_please_again.
          ApiResponse responseData = new ApiResponse<>();
          ResponseEntity responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          // The data part is bound and then ignored. Only getResult decides the outcome.
          BaseNetData<BaseNetListData<AlarmInfor>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<AlarmInfor>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              // There is no early return here; the shared setResponseEntity below still attaches
              // the entity that holds get_data_exception.
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
          } else {
              if (resultCode.equalsIgnoreCase("ok")) {
                  responseData.setStatusCode(24577);
              } else if (resultCode.equalsIgnoreCase("eversended")) {
                  // 24579 follows the success and failure codes in sequence. It is set without a
                  // message, so callers must test for this status separately rather than reading
                  // failureMsg.
                  responseData.setStatusCode(24579);
              } else {
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              }
          }
          // Runs on every path, so the response always carries an entity, even one that holds
          // neither payload nor message.
          responseData.setResponseEntity(responseEntity);
          return responseData;
      }

      /**
       * 解析签到列表----通用方法
       */
      public ApiResponse parseSignInforList (String result){
          // The return type is raw ApiResponse although the object is built as
          // ApiResponse<SignInfor>. A caller needs an unchecked cast for typed access to the list.
          ApiResponse<SignInfor> responseData = new ApiResponse<>();
          ResponseEntity<SignInfor> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseNetListData<SignInfor>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<SignInfor>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              // The empty-code path sets no entity inside its branch; the final setResponseEntity
              // attaches it.
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
          } else {
              if (resultCode.equalsIgnoreCase("ok")) {
                  responseData.setStatusCode(24577);
                  // List and total come from the same wrapper, which must be present on ok.
                  responseEntity.setSuccessList(baseNetData.getData().getData());
                  responseEntity.setTotalCount(baseNetData.getData().getTotal());
                  responseData.setResponseEntity(responseEntity);
              } else if (resultCode.equals("NO_DATA")) {
                  //无数据
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
                  responseData.setResponseEntity(responseEntity);
              } else {
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
                  responseData.setResponseEntity(responseEntity);
              }
          }
          // Covers the empty-code path; on the other paths it sets the same entity a second time,
          // which changes nothing.
          responseData.setResponseEntity(responseEntity);
          return responseData;
      }

      /**
       * 解析设备实体----通用方法
       */
      public ApiResponse parseDeviceEntity (String result){
          // The Device binds directly as BaseNetData's data, without BaseNetEntityData.
          // parseDeviceList binds the same type through a list wrapper instead. The return type is
          // raw, as in parseSignInforList.
          ApiResponse<Device> responseData = new ApiResponse<>();
          ResponseEntity<Device> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<Device> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<Device>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
          } else {
              if (resultCode.equalsIgnoreCase("ok")) {
                  responseData.setStatusCode(24577);
                  // The device is forwarded as Gson bound it, and is null if the reply had no
                  // data.
                  responseEntity.setSuccessEntity(baseNetData.getData());
                  responseData.setResponseEntity(responseEntity);
              } else if (resultCode.equals("NO_DATA")) {
                  //无数据
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
                  responseData.setResponseEntity(responseEntity);
              } else {
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
                  responseData.setResponseEntity(responseEntity);
              }
          }
          // The entity is attached once more after the branches, so the empty-code path also
          // carries its get_data_exception message.
          responseData.setResponseEntity(responseEntity);
          return responseData;
      }

      /**
       * 解析签到次数----通用方法
       */
      public ApiResponse parseSignTimes (String result){
          // SignTimes bound directly under the envelope. It has the same three-way mapping and
          // final entity attachment as parseDeviceEntity.
          ApiResponse<SignTimes> responseData = new ApiResponse<>();
          ResponseEntity<SignTimes> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<SignTimes> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<SignTimes>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
          } else {
              if (resultCode.equalsIgnoreCase("ok")) {
                  responseData.setStatusCode(24577);
                  // One getData call, because there is no inner entity wrapper for this payload.
                  responseEntity.setSuccessEntity(baseNetData.getData());
                  responseData.setResponseEntity(responseEntity);
              } else if (resultCode.equals("NO_DATA")) {
                  //无数据
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
                  responseData.setResponseEntity(responseEntity);
              } else {
                  responseData.setStatusCode(24578);
                  responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
                  responseData.setResponseEntity(responseEntity);
              }
          }
          // Attaches the entity on the empty-code path too, which sets none inside its own branch.
          responseData.setResponseEntity(responseEntity);
          return responseData;
      }

      /**
       * 解析列表----通用方法
       */
      public ApiResponse<CourseInfor> parseCourseInforList (String result){
          // CourseInfor list. NO_DATA is a failure with no_data, INVALID_PARAMETER has its own
          // message, and the empty-code path returns early like the typed list parsers.
          ApiResponse<CourseInfor> responseData = new ApiResponse<>();
          ResponseEntity<CourseInfor> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<BaseNetListData<CourseInfor>> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<BaseNetListData<CourseInfor>>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
              responseData.setResponseEntity(responseEntity);
              return responseData;
          }

          if (resultCode.equalsIgnoreCase("ok")) {
              responseData.setStatusCode(24577);
              // ok forwards total and page.
              responseEntity.setTotalCount(baseNetData.getData().getTotal());
              responseEntity.setSuccessList(baseNetData.getData().getData());
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("NO_DATA")) {
              // Case-insensitive match but a failure outcome, so no list is set for an empty
              // course result.
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
              responseData.setResponseEntity(responseEntity);
          } else if (resultCode.equalsIgnoreCase("INVALID_PARAMETER")) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.parameter_not_valid));
              responseData.setResponseEntity(responseEntity);
          } else {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
              responseData.setResponseEntity(responseEntity);
          }
          return responseData;
      }

      /**
       * 解析海报实体
       */
      public ApiResponse parsePosterEntity (String result){
          // Poster bound directly, with results dispatched by a case-sensitive String switch.
          // Three non-success codes carry the payload as the success entity instead of a message,
          // so callers read the payload based on the status, not only on 24577.
          ApiResponse<Poster> responseData = new ApiResponse<>();
          ResponseEntity<Poster> responseEntity = new ResponseEntity<>();
          Gson gson = new Gson();
          BaseNetData<Poster> baseNetData = gson.fromJson(result,
                  new TypeToken<BaseNetData<Poster>>() {
                  }.getType());
          String resultCode = baseNetData.getResult();
          if (null == resultCode || TextUtils.isEmpty(resultCode)) {
              responseData.setStatusCode(24578);
              responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.get_data_exception));
          } else {
              // switch compares with equals, so OK or No_Data in other cases reach default.
              switch (resultCode) {
                  case "ok":
                      responseData.setStatusCode(24577);
                      responseEntity.setSuccessEntity(baseNetData.getData());
                      responseData.setResponseEntity(responseEntity);
                      break;
                  case "NO_DATA":
                      //无数据
                      responseData.setStatusCode(24578);
                      responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.no_data));
                      responseData.setResponseEntity(responseEntity);
                      break;
                  // 24580 with the Poster payload and no failure message. The same code name gives
                  // 24578 and original_password_error in parseBaseOperateEntity.
                  case "PASSWD_ERROR":
                      //密码错误
                      responseData.setStatusCode(24580);
                      responseEntity.setSuccessEntity(baseNetData.getData());
                      responseData.setResponseEntity(responseEntity);
                      break;
                  // 24581 also carries the payload without a message.
                  case "TOKEN_EXPIRED":
                      //临时口令已过期
                      responseData.setStatusCode(24581);
                      responseEntity.setSuccessEntity(baseNetData.getData());
                      responseData.setResponseEntity(responseEntity);
                      break;
                  // Shares 24581 with TOKEN_EXPIRED, so the status alone cannot tell the two
                  // apart, and neither sets a failure message.
                  case "INVALID_DEVICE_LOGIN":
                      //账号在其他设备登录
                      responseData.setStatusCode(24581);
                      responseEntity.setSuccessEntity(baseNetData.getData());
                      responseData.setResponseEntity(responseEntity);
                      break;
                  default:
                      responseData.setStatusCode(24578);
                      responseEntity.setFailureMsg(BaseApplication.appContext.getString(R.string.error_please_again));
                      responseData.setResponseEntity(responseEntity);
                      break;
              }
          }
          // Attaches the entity on every path, including the empty-code one, which sets only the
          // message.
          responseData.setResponseEntity(responseEntity);
          return responseData;
      }

      /**
       * 返回 data 中的 url；结果为 NOT_SUPPORTED 或 EXCEPTION 时返回该结果码
       */
      public String parseVideoUrl (String result){
          // Uses org.json instead of a bound model. It returns the URL with backslashes removed,
          // or the raw code NOT_SUPPORTED or EXCEPTION, or null when the reply is malformed or
          // lacks result, data or url.
          String string = null;
          try {
              JSONObject jsonObject = new JSONObject(result);
              // getString throws JSONException when result is absent. Control then moves to the
              // catch block with string still null.
              String resultCode = jsonObject.getString("result");
              // Exact-case match on the two codes. Any other code, failures included, goes on to
              // read data.url.
              if (resultCode.equals("NOT_SUPPORTED") || resultCode.equals("EXCEPTION")) {
                  return resultCode;
              }
              // A reply whose code is neither of the two and that has no data object throws here
              // and also ends with null.
              JSONObject data = jsonObject.getJSONObject("data");
              string = data.getString("url");
              // Removes every backslash left in the value; for example, a parsed value a\b\c
              // becomes abc. org.json has already turned the JSON escape \/ into /, so only
              // backslashes that survive parsing are affected.
              string = string.replace("\\", "");
          } catch (JSONException e) {
              // The stack trace is printed and the exception is not rethrown, so the caller
              // receives null.
              e.printStackTrace();
          }
          return string;
      }


      /**
       * 判断是否含有文件夹
       */
      public boolean hasFolderDevice (List < Device > list) {
          // Returns true at the first Device whose getType() is 0, and false otherwise, including
          // for an empty list. The list must not be null, since isEmpty is called on it directly.
          // For example, types [1, 0, 1] return true after checking two elements.
          boolean isHasFolder = false;
          if (!list.isEmpty()) {
              // The size is read once before the loop, so the list must not change length during
              // the scan.
              for (int i = 0, size = list.size(); i < size; i++) {
                  if (list.get(i).getType() == 0) {
                      return true;
                  }
              }
          }
          return isHasFolder;
      }

      /**
       * 判断是否含有文件夹
       */
      public boolean hasFolderPictures (List < Pictures > list) {
          // Returns true at the first Pictures whose getHasChildFolder() is 1. Any other value,
          // such as 0 or 2, counts as no folder, and an empty list gives false.
          boolean isHasFolder = false;
          if (!list.isEmpty()) {
              // An early return at the first match means isHasFolder itself is never changed and
              // only supplies the false result.
              for (int i = 0, size = list.size(); i < size; i++) {
                  if (list.get(i).getHasChildFolder() == 1) {
                      return true;
                  }
              }
          }
          return isHasFolder;
      }
  }
