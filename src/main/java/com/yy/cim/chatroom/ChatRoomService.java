/*
 * Declares the chat-room API of the client: asynchronous room operations whose results arrive
 * through completion callbacks, plus a listener interface for events the server pushes about a
 * room. Callers register ChatRoomChangeListener instances with addListener to hear about joins,
 * leaves, kicks, info and role changes, text messages, deletion and member counts. Joining can
 * answer with a challenge instead of success, and the caller replies to it through
 * respondChallenge. Basic-info maps are keyed by EBasicInfoType, and roles are plain strings such
 * as those in DefaultRoleType.
 */
package com.yy.cim.chatroom;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yy.cim.CIM;
import com.yy.cim.id.ChatRoom;
import com.yy.cim.id.Fellow;

import java.util.List;
import java.util.Map;

public interface ChatRoomService extends CIM.Service{

    /**
     * Creates a room with the given subject and optional initial basic info; the completion
     * receives the resulting ChatRoom.
     */
    void createChatRoom(@NonNull String subject,
                        @Nullable Map<EBasicInfoType, String> props,
                        @NonNull CIM.ArgCompletion<ChatRoom> completion);

    void deleteChatRoom(@NonNull ChatRoom chatRoom,
                        @Nullable CIM.ArgCompletion<ChatRoom> completion);

    /**
     * The completion either reports success or failure, or hands the caller a challenge that must
     * be answered with respondChallenge before the join can finish.
     */
    void join(@NonNull ChatRoom chatRoom, @NonNull Challenges.JoiningCompletion completion);

    /**
     * Answers a challenge received during join; response is the caller's reply, for example a
     * password, and may be null.
     */
    void respondChallenge(@NonNull Challenges.Challenge challenge, @Nullable String response,@NonNull CIM.Completion completion);

    void leave(@NonNull ChatRoom chatRoom, @Nullable CIM.ArgCompletion<ChatRoom> completion);

    void kick(@NonNull ChatRoom chatRoom,
              @NonNull Fellow targetFellow,
              @Nullable String reason,
              @NonNull CIM.ArgCompletion<ChatRoom> completion);

    void changeBasicInfo(@NonNull ChatRoom chatRoom,
                         @NonNull Map<EBasicInfoType, String> propInfo,
                         @NonNull CIM.Completion completion);

    /**
     * Pages through the room's members: num is the page size and offset is the position to start
     * from.
     */
    void fetchMembers(@NonNull ChatRoom chatRoom,
                      @NonNull int num, @NonNull int offset,
                      @NonNull CIM.ArgCompletion<List<Fellow>> completion);

    /**
     * 群成员都会收到变更消息：ChatRoomChangeListener.onRole*
     */
    void addRole(@NonNull ChatRoom chatRoom,
                 @NonNull Fellow fellow, @NonNull String role,
                 @NonNull CIM.ArgCompletion<ChatRoom> completion);

    /**
     * 群成员都会收到变更消息：ChatRoomChangeListener.onRole*
     */
    void removeRole(@NonNull ChatRoom chatRoom,
                    @NonNull Fellow fellow, @NonNull String role,
                    @NonNull CIM.ArgCompletion<ChatRoom> completion);


    /**
     * The result maps each role string to the fellows holding it; haveOnLine chooses between two
     * different server requests in the implementation.
     */
    void fetchRoleMembers(@NonNull ChatRoom chatRoom,@NonNull boolean haveOnLine,@NonNull CIM.ArgCompletion<Map<String, List<Fellow>>> completion);
    void fetchBasicInfo(@NonNull ChatRoom chatRoom,@NonNull CIM.ArgCompletion<ChatRoomInfo> completion);

    /**
     * The implementation calls these methods on the main dispatch queue, once per registered
     * listener for each pushed packet.
     */
    interface ChatRoomChangeListener{
        /**
         * 成员加入群
         */
        void onMemberJoin(@NonNull ChatRoom chatRoom, @NonNull List<Fellow> fellow);

        /**
         * 成员主动退出群
         */
        void onMemberLeave(@NonNull ChatRoom chatRoom, @NonNull List<Fellow> fellow);

        /**
         * 群成员被踢出群(被踢的成员应该主动退出)
         */
        void onMemberKicked(@NonNull ChatRoom chatRoom, @NonNull Fellow operator, @NonNull Fellow kickedFellow, @NonNull String reason);

        /**
         * 群基本信息变更
         */
        void onBasicInfoChanged(@NonNull ChatRoom chatRoom,@NonNull Map<EBasicInfoType, String> propInfo);

        /**
         * 管理岗位增加
         */
        void onRoleAdded(@NonNull ChatRoom chatRoom,@NonNull String role, @NonNull Fellow operator, @NonNull Fellow addedFellow);

        /**
         * 管理岗位去除
         */
        void onRoleRemoved(@NonNull ChatRoom chatRoom,@NonNull String role, @NonNull Fellow operator, @NonNull Fellow removedFellow);
        /**
         * 群里发文本消息
         */
        void onTextChat(@NonNull ChatRoom chatRoom, @NonNull Fellow fromWho, @NonNull String content, @Nullable Map<String, String> query, @Nullable Map<String, String> extendInfo);

        void onDeleteChatRoom(@NonNull ChatRoom chatRoom,@NonNull Fellow operator);

        /**
         * Reports the room's total member count as pushed by the server.
         */
        void onMemberCount(@NonNull ChatRoom chatRoom, @NonNull int count);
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
     * Keys for basic-info maps; pushed info whose server key names none of these constants is
     * dropped before listeners see it.
     */
    enum EBasicInfoType {
        Name,
        Description,
        Bulletin,
        MaxUser,
        AppExtra
    }

    /**
     * Listeners are held in a set, so adding the same listener twice still yields one callback per
     * event.
     */
    void addListener(@NonNull ChatRoomChangeListener listener);

    void removeListener(@NonNull ChatRoomChangeListener listener);



}
