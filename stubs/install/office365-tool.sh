#!/usr/bin/env bash
# Stand-in for the Office 365 command-line tool the console runs (RemoteOffice365ServiceImpl runs
# it as "BIN\Office365\Mimenex.Office365.Exchange.DataProtect.Tool.exe" under the install path,
# a link to this script). Arguments: -JobType:ValidateUser|GetAllMailbox -AdminUserName:<account>
# -AdminPassword:<password>. It answers from the tenant file ($EDGE_TENANT_FILE, else tenant.txt
# beside it): "account <name> <password>" lines, each followed by the "mailbox <guid> <address>
# <display name>" lines of the mailboxes the account sees. The result XML goes to stdout: an
# Error element with the message when the job fails, a Mailbox element per mailbox.
set -u
job='' user='' password=''
for arg in "$@"; do
    case "$arg" in
        -JobType:*) job=${arg#-JobType:} ;;
        -AdminUserName:*) user=${arg#-AdminUserName:} ;;
        -AdminPassword:*) password=${arg#-AdminPassword:} ;;
    esac
done
tenant=${EDGE_TENANT_FILE:-$(dirname "$0")/tenant.txt}
xml() { sed 's/&/\&amp;/g; s/</\&lt;/g; s/"/\&quot;/g' <<< "$1"; }

echo '<?xml version="1.0" encoding="UTF-8"?>'
echo '<Result>'
found=no mailboxes=''
while read -r kind a b c || [ -n "$kind" ]; do
    if [ "$kind" = account ]; then
        if [ "$found" = yes ]; then break; fi
        if [ "${a,,}" = "${user,,}" ]; then
            [ "$b" = "$password" ] && found=yes || found=denied
        fi
    elif [ "$kind" = mailbox ] && [ "$found" = yes ]; then
        mailboxes+="<Mailbox EmailGUID=\"$(xml "$a")\" EmailAddress=\"$(xml "$b")\" AccountDisplayName=\"$(xml "$c")\"/>"$'\n'
    fi
done < "$tenant"

if [ "$found" != yes ]; then
    echo '<Error Message="Authentication failed: the user name or password is incorrect."/>'
elif [ "$job" = GetAllMailbox ]; then
    printf '%s' "$mailboxes"
elif [ "$job" != ValidateUser ]; then
    echo "<Error Message=\"Unknown job type: $(xml "$job")\"/>"
fi
echo '</Result>'
