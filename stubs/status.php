<?php
// Stand-in for the server's status.php: php -S 127.0.0.1:8080 -t stubs, with TOKEN set to the driver's token.
// The dispatcher stops a bus by writing "stop" into tracking_status in the system's temp folder.
if (($_SERVER['HTTP_AUTHORIZATION'] ?? '') !== 'Bearer ' . getenv('TOKEN')) {
    http_response_code(401);
    exit;
}
$bus = json_decode(file_get_contents('php://input'), true);
error_log("Bus at {$bus['latitude']}, {$bus['longitude']}, battery {$bus['battery_level']}%");
$status = @file_get_contents(sys_get_temp_dir() . '/tracking_status');
echo json_encode(['tracking_status' => trim((string) $status) === 'stop' ? 'stop' : 'active']);
