// Stand-in for the EaseMob (环信) chat SDK: GroupReomveListener (the SDK's spelling), the group listener
// apps extend for removal and destruction.
package com.easemob.chat;

public abstract class GroupReomveListener implements GroupChangeListener {
}
