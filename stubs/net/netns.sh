#!/bin/sh
# Stand-in for the home LAN that the app and its base station share.
#
# Makes two network namespaces joined by one veth pair, so that the app and the
# base-station stand-in run as two hosts on this machine (both bind UDP 61510 and
# TCP 51510, and the app sends to fixed broadcast/multicast addresses):
#   tcapp  the app        (veth tcapp0, 10.250.61.2/24)
#   tcbs   the stand-ins  (veth tcbs0,  10.250.61.1/24)
# The app's namespace has its default route, the limited broadcast 255.255.255.255
# and multicast 224.0.0.0/4 over the veth; the stand-ins' namespace routes multicast
# over the veth too. Neither namespace has any other link, so nothing leaves the
# machine. Run as root.
#
# usage: netns.sh up | down | status
#   env: TC_NS_APP, TC_NS_BS (namespace names), TC_NET (first three octets)

set -e

NS_APP=${TC_NS_APP:-tcapp}
NS_BS=${TC_NS_BS:-tcbs}
NET=${TC_NET:-10.250.61}
IF_APP=${NS_APP}0
IF_BS=${NS_BS}0
IP_BS=$NET.1
IP_APP=$NET.2

up() {
	down >/dev/null 2>&1 || true
	ip netns add "$NS_APP"
	ip netns add "$NS_BS"
	ip link add "$IF_APP" netns "$NS_APP" type veth peer name "$IF_BS" netns "$NS_BS"

	ip -n "$NS_APP" link set lo up
	ip -n "$NS_APP" addr add "$IP_APP/24" broadcast "$NET.255" dev "$IF_APP"
	ip -n "$NS_APP" link set "$IF_APP" up multicast on
	ip -n "$NS_APP" route add default via "$IP_BS" dev "$IF_APP"
	ip -n "$NS_APP" route add 255.255.255.255/32 dev "$IF_APP"
	ip -n "$NS_APP" route add 224.0.0.0/4 dev "$IF_APP"

	ip -n "$NS_BS" link set lo up
	ip -n "$NS_BS" addr add "$IP_BS/24" broadcast "$NET.255" dev "$IF_BS"
	ip -n "$NS_BS" link set "$IF_BS" up multicast on
	ip -n "$NS_BS" route add 255.255.255.255/32 dev "$IF_BS"
	ip -n "$NS_BS" route add 224.0.0.0/4 dev "$IF_BS"

	# no forwarding out of either namespace
	ip netns exec "$NS_APP" sh -c 'echo 0 > /proc/sys/net/ipv4/ip_forward'
	ip netns exec "$NS_BS" sh -c 'echo 0 > /proc/sys/net/ipv4/ip_forward'
	# the app's host names of outside services whose stand-ins sit on the stand-ins' side
	# (ip netns exec puts /etc/netns/NS/hosts over /etc/hosts): the channel-guide service, the push relay, and
	# the RSS module's feed, quote, weather and reachability hosts (stubs/feeds, its own address .80), the
	# door stations' app-update site (stubs/intercom/UpdateServer, .81)
	mkdir -p "/etc/netns/$NS_APP"
	printf '127.0.0.1 localhost\n%s data.tmsapi.com developer.tmsimg.com rms.example\n%s www.feeds.example download.finance.yahoo.com api.wxbug.net www.google.com\n%s updates.example\n' "$IP_BS" "$NET.80" "$NET.81" > "/etc/netns/$NS_APP/hosts"
	echo "app $NS_APP $IP_APP  base station $NS_BS $IP_BS"
}

down() {
	ip netns del "$NS_APP" 2>/dev/null || true
	ip netns del "$NS_BS" 2>/dev/null || true
	rm -f "/etc/netns/$NS_APP/hosts"
	rmdir "/etc/netns/$NS_APP" 2>/dev/null || true
}

status() {
	for ns in "$NS_APP" "$NS_BS"; do
		echo "== $ns"
		ip -n "$ns" -br addr
		ip -n "$ns" route
	done
}

case "$1" in
	up) up ;;
	down) down ;;
	status) status ;;
	*) echo "usage: $0 up|down|status" >&2; exit 2 ;;
esac
