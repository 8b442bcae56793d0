package com.yy.cim.chatroom;

import android.support.annotation.af;
import android.support.annotation.ag;

import com.yy.cim.CIM;
import com.yy.cim.id.ChatRoom;
import com.yy.cim.id.Fellow;

import java.util.List;
import java.util.Map;

/**
 * Chat room operations. Results come back through the completion callbacks. Room events go to
 * listeners registered with addListener.
 */
public interface ChatRoomService extends CIM.Service{

    /**
     * props may be null. When given, its keys are EBasicInfoType values.
     */
    void createChatRoom(@af String subject,
                        @ag Map<EBasicInfoType, String> props,
                        @af CIM.ArgCompletion<ChatRoom> completion);

    void deleteChatRoom(@af ChatRoom chatRoom,
                        @ag CIM.ArgCompletion<ChatRoom> completion);

    void join(@af ChatRoom chatRoom, @af Challenges.JoiningCompletion completion);

    void respondChallenge(@af Challenges.Challenge challenge, @ag String response,@af CIM.Completion completion);

    void leave(@af ChatRoom chatRoom, @ag CIM.ArgCompletion<ChatRoom> completion);

    void kick(@af ChatRoom chatRoom,
              @af Fellow targetFellow,
              @ag String reason,
              @af CIM.ArgCompletion<ChatRoom> completion);

    void changeBasicInfo(@af ChatRoom chatRoom,
                         @af Map<EBasicInfoType, String> propInfo,
                         @af CIM.Completion completion);

    /**
     * num and offset are passed to the server unchanged.
     */
    void fetchMembers(@af ChatRoom chatRoom,
                      @af int num, @af int offset,
                      @af CIM.ArgCompletion<List<Fellow>> completion);

    /**
     * 群成员都会收到变更消息：ChatRoomChangeListener.onRole*
     */
    void addRole(@af ChatRoom chatRoom,
                 @af Fellow fellow, @af String role,
                 @af CIM.ArgCompletion<ChatRoom> completion);

    /**
     * 群成员都会收到变更消息：ChatRoomChangeListener.onRole*
     */
    void removeRole(@af ChatRoom chatRoom,
                    @af Fellow fellow, @af String role,
                    @af CIM.ArgCompletion<ChatRoom> completion);


    /**
     * haveOnLine chooses between two different server requests. Both ask for every role.
     */
    void fetchRoleMembers(@af ChatRoom chatRoom,@af boolean haveOnLine,@af CIM.ArgCompletion<Map<String, List<Fellow>>> completion);
    void fetchBasicInfo(@af ChatRoom chatRoom,@af CIM.ArgCompletion<ChatRoomInfo> completion);

    /**
     * In ChatRoomServiceImpl every callback runs on the main dispatch queue, one listener after
     * another.
     */
    interface ChatRoomChangeListener{
        /**
         * 成员加入群
         */
        void onMemberJoin(@af ChatRoom chatRoom, @af List<Fellow> fellow);

        /**
         * 成员主动退出群
         */
        void onMemberLeave(@af ChatRoom chatRoom, @af List<Fellow> fellow);

        /**
         * 群成员被踢出群(被踢的成员应该主动退出)
         */
        void onMemberKicked(@af ChatRoom chatRoom, @af Fellow operator, @af Fellow kickedFellow, @af String reason);

        /**
         * 群基本信息变更
         */
        void onBasicInfoChanged(@af ChatRoom chatRoom,@af Map<EBasicInfoType, String> propInfo);

        /**
         * 管理岗位增加
         */
        void onRoleAdded(@af ChatRoom chatRoom,@af String role, @af Fellow operator, @af Fellow addedFellow);

        /**
         * 管理岗位去除
         */
        void onRoleRemoved(@af ChatRoom chatRoom,@af String role, @af Fellow operator, @af Fellow removedFellow);
        /**
         * 群里发文本消息
         */
        void onTextChat(@af ChatRoom chatRoom, @af Fellow fromWho, @af String content, @ag Map<String, String> query, @ag Map<String, String> extendInfo);

        /**
         * operator is the member who dismissed the room.
         */
        void onDeleteChatRoom(@af ChatRoom chatRoom,@af Fellow operator);

        /**
         * count is the total member count pushed by the server for this room.
         */
        void onMemberCount(@af ChatRoom chatRoom, @af int count);
    }

    /**
     * 角色类型定义
     */
    public final class DefaultRoleType {
        /**
         * 群主
         */
        public static final String owner = "owner";

        /**
         * 管理员
         */
        public static final String admin = "admin";
    }

    /**
     * Pushed info keys become these constants by name, so renaming a constant changes which keys
     * are accepted. The server key "Extention" maps to AppExtra.
     */
    enum EBasicInfoType {
        Name,
        Description,
        Bulletin,
        MaxUser,
        AppExtra
    }

    /**
     * ChatRoomServiceImpl keeps listeners in a set, so adding the same listener twice registers it
     * once.
     */
    void addListener(@af ChatRoomChangeListener listener);

    void removeListener(@af ChatRoomChangeListener listener);



}
